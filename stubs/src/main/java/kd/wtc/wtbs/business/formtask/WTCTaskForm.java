// Replacement of the outside module kd.wtc.wtbs: the dialog that follows a dispatched task.
package kd.wtc.wtbs.business.formtask;

import kd.bos.form.CloseCallBack;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;

public class WTCTaskForm {

    private String caption;
    private CloseCallBack closeCallBack;
    private boolean canStop;
    private boolean canBackground;
    private WTCTaskRequestStd taskRequest;
    private String clickClassName;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** Called back when the dialog closes. */
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public WTCTaskRequestStd getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequestStd taskRequest) {
        this.taskRequest = taskRequest;
    }

    /** The class that handles clicks in the dialog ("" for none). */
    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }
}
