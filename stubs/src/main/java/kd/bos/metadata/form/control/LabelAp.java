// Host platform stand-in: a label's metadata: the text it shows (its name).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    @Override
    protected String getType() {
        return "Label";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("text", getName() == null ? null : getName().getLocaleValue());
        return control;
    }
}
