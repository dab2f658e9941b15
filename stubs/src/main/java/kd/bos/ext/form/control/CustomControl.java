// Host platform stand-in: a custom control (drawn by the client's own code); keeps the data last sent to it.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    /** Sends the data to the control. */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
