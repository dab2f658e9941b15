/*
 * Scheduled job that pushes abnormal records. It picks push rules according to two job parameters
 * and turns those rules into a filter over the records. It then loads every record the filter
 * matches and passes the records and rules to the push service in one call. It ends without
 * pushing if either parameter is absent or no filter can be built from the rules.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

/**
 * @description: 异常推送任务
 */
public class AbnormalPushTask extends AbstractTask {
	private static final Log logger = LogFactory.getLog(AbnormalPushTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		Object execPresetRuleObj = map.get("exec_preset_rule");
		if (execPresetRuleObj == null) {
			return;
		}
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
		// disables preset rules instead of failing.
		boolean execPresetRule = Boolean.parseBoolean(execPresetRuleObj.toString());
		Object execOtherRuleObj = map.get("exec_other_rule");
		if (execOtherRuleObj == null) {
			return;
		}
		// 获取符合全局条件的推送规则
		List<DynamicObject> ruleList = AbnormalPushService.getAccordRules(execPresetRule, execOtherRuleObj);
		logger.info("AbnormalPushTask.execute.ruleList:{}", ruleList);
		QFilter exRecordFilter = AbnormalPushService.getExRecordFilter(ruleList);
		if (exRecordFilter == null) {
			return;
		}
		// 获取符合条件的异常
		DynamicObject[] abnormals = AbnormalPushService.exRecordServiceHelper
				.loadDynamicObjectArray(exRecordFilter.toArray());
		// The cast makes the logger take the whole array as one argument instead of spreading it
		// as varargs.
		logger.info("AbnormalPushTask.execute.abnormals:{}", (Object) abnormals);
		// 依次推送
		AbnormalPushService.pushLogic(abnormals, ruleList, false);

	}

}
