// Host platform stand-in: the event before a basedata field opens its selection list; cancelling it keeps the list shut.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private final String sourceMethod;
    private final Object originalValue;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    /** sourceMethod: what opens the list ("click", ...); originalValue: the field's value before. */
    public BeforeF7SelectEvent(Object source, String sourceMethod, Object originalValue, FormShowParameter formShowParameter) {
        super(source);
        this.sourceMethod = sourceMethod;
        this.originalValue = originalValue;
        this.formShowParameter = formShowParameter;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    /** The list that the field opens. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
