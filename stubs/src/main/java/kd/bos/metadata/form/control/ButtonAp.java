// Host platform stand-in: a button's metadata: its caption (the name) and the operation it runs.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {

    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    @Override
    protected String getType() {
        return "Button";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("operationKey", operationKey);
        return control;
    }
}
