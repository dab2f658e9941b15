/*
 * Intercepts hyperlink clicks in the abnormal-record list and, for the number column, opens a
 * modal wtte_expushdetail form. The focused row's key loads the record, its msgid is passed to
 * AbnormalPushService, and the two texts it returns go to the form as the info and exinfo
 * parameters.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;
import kd.wtc.wtte.business.abnormal.AbnormalRecordHelper;

public class AbnormalRecordListPlugin extends AbstractListPlugin {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancelling first suppresses the default hyperlink action for every column, so a click on
		// any column other than number does nothing.
		args.setCancel(true);
		IListView listview = (IListView) this.getView();
		Long pkId = Long.valueOf(listview.getFocusRowPkId().toString());
		if (StringUtils.equals("number", args.getHyperLinkClickEvent().getFieldName())) {
			this.openRecordDetail(pkId);
		}
	}

	private void openRecordDetail(Long pkId) {
		DynamicObject record = AbnormalRecordHelper.queryRecordById(pkId);
		Long msgId = record.getLong("msgid");
		// The tuple's key becomes info and its value becomes exinfo.
		Tuple<String, String> detailContent = AbnormalPushService.getMsgDetailContent(msgId);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wtte_expushdetail");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("info", detailContent.getKey());
		showParameter.setCustomParam("exinfo", detailContent.getValue());
		this.getView().showForm(showParameter);
	}
}
