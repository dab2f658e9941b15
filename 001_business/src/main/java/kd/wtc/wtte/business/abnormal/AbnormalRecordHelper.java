/*
 * Reads and updates rows of the wtte_expushrecord entity. updateRecordByResult looks a row up by
 * message id, copies each entry of the given map onto the field of the same name, and saves the
 * row. queryRecordById loads a row by its record id.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 异常推送记录辅助类
 */
public class AbnormalRecordHelper {
	public static final Log logger = LogFactory.getLog(AbnormalRecordHelper.class);

	/**
	 * 根据推送结果更新异常推送记录表
	 */
	public static void updateRecordByResult(Map<String, Object> data) {
		// 根据消息id查询数据
		Long msgId = (Long) data.get("msgid");
		DynamicObject msgTrack = queryRecordByMsg(msgId);
		// Each map key becomes a field name, e.g. {msgid: 5, pushstatus: "2"} sets msgid to 5 and
		// pushstatus to "2" before the update.
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String fieldName = it.next().toString();
			msgTrack.set(fieldName, data.get(fieldName));
		}
		HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
		logger.info("AbnormalRecordHelper.updateRecordByResult {}}", msgTrack);
		hrServiceHelper.updateOne(msgTrack);
	}

	/**
	 * 根据消息id查询业务数据
	 * 
	 * @param msgId 消息id
	 * @return 异常推送记录表数据
	 */
	private static DynamicObject queryRecordByMsg(Long msgId) {
		HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
		QFilter qFilter = new QFilter("msgid", "=", msgId);
		// Only msgid and pushstatus are selected, so the map passed to updateRecordByResult should
		// hold only those fields.
		return hrServiceHelper.queryOne("msgid,pushstatus", new QFilter[] { qFilter });
	}

	/**
	 * 根据记录id获取记录对象
	 * 
	 * @param msgTrackId 记录id
	 * @return 记录对象
	 */
	public static DynamicObject queryRecordById(Long msgTrackId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
		// Unlike queryRecordByMsg, this loads the whole record by primary key rather than two
		// selected fields.
		return hrBaseServiceHelper.loadSingle(msgTrackId);
	}
}
