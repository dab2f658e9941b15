/*
 * Reads one rule version by id from the entity that the caller names.
 */
package kd.wtc.wtte.business.viewcalsteps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 查看核算步骤的数据查询
 */
public class ViewCalStepsHelper {

    /**
     * 按规则来源(规则单据的实体标识)与规则版本id查询规则的名称与修改时间, 找不到时为null
     */
    public static DynamicObject queryRuleInfo(String ruleSource, long ruleVId) {
        // The entity comes from the caller, so the same query serves every kind of rule.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleSource);
        return helper.queryOne("id, name, modifytime", new QFilter[]{new QFilter("id", "=", ruleVId)});
    }
}
