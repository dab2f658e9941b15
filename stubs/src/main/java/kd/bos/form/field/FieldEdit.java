// Host platform stand-in: the control of a field (its key is the field's): whether it must be filled in.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    /** A field control whose key is set after (setKey), as a plug-in builds one. */
    public FieldEdit() {
    }

    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
