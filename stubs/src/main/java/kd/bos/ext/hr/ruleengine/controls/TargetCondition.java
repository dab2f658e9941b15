// Host platform stand-in: a control where the user sets a rule's conditions; its value is the rule as JSON (RuleConditionInfo), null when none was set.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class TargetCondition extends Control {

    private String value;

    public TargetCondition(String key) {
        super(key);
    }

    public String getValue() {
        return value;
    }

    /** The user sets the rule (the host calls it). */
    public void setValue(String value) {
        this.value = value;
    }
}
