/*
 * Records the delivery outcome of a pushed message on its push record. The success callback writes
 * push status "1" and the failure callback writes "2". Both logs the callback data, then hand the
 * message id and status to the record helper, which finds the record by message id.
 */
package kd.wtc.wtte.business.abnormal;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMsgEventListener;

/**
 * 推送结果回调
 */
public class AbnormalMsgListener implements IMsgEventListener {
	private static Log logger = LogFactory.getLog(AbnormalMsgListener.class);

	@Override
	public void subSuccessMsgInfo(Long msgId, Map<String, Object> data) {
		logger.info("AbnormalMsgListener.subSuccessMsgInfo:data[{}]", data);
		updateResult(msgId, "1");
	}

	@Override
	public void subFailMsgInfo(Long msgId, Map<String, Object> data) {
		logger.info("AbnormalMsgListener.subFailMsgInfo:data[{}]", data);
		updateResult(msgId, "2");
	}

	/**
	 * 更新推送结果
	 * 
	 * @param msgId      消息id
	 * @param pushstatus 推送状态
	 */
	private void updateResult(Long msgId, String pushstatus) {
		// The two keys must match field names on the push record, because the helper copies each
		// map entry onto the record field of the same name.
		HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
		paramMap.put("msgid", msgId);
		paramMap.put("pushstatus", pushstatus);
		AbnormalRecordHelper.updateRecordByResult(paramMap);
	}
}
