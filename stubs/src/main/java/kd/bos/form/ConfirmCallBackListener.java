// Host platform stand-in: whom to call back (confirmCallBack), under what id, when a message box closes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final IFormPlugin plugin;

    /** A callback to the plug-ins of the form that shows the box. */
    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    /** A callback to that plug-in. */
    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
