// Host platform stand-in: a rule's conditions and how they combine (e.g. "(1 AND 2) OR 3", by condition id; empty: all of them).
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleConditionInfo {

    private List<ConditionInfo> conditionList = new ArrayList<>();
    private String conditionExpressStr;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList == null ? new ArrayList<>() : conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
