// Host platform stand-in: one condition of a rule: its id (named in the rule's expression), the field (param), the comparison (operators) and the value.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {

    private String id;
    private String param;
    private String operators;
    private Object value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
