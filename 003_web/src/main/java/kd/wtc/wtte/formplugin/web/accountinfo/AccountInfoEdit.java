/*
 * After data binding, when the caller passed a personid, embeds the person title form in the
 * attper_title container. It then clears any of the accountto, lockto and storageto dates that
 * fall before the person's earliest attendance-file start date. Without personid, neither step
 * runs.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.WTCAttFileService;

public class AccountInfoEdit extends HRDataBaseEdit {

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		IFormView view = this.getView();
		Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("personid");
		if (personId == null) {
			return;
		}
		FormShowParameter personTitleParam = new FormShowParameter();
		personTitleParam.getOpenStyle().setShowType(ShowType.InContainer);
		personTitleParam.getOpenStyle().setTargetKey("attper_title");
		personTitleParam.setFormId("wtp_attper_title");
		personTitleParam.setCustomParam("current_person_id", personId);
		view.showForm(personTitleParam);
		//考勤起始日期校验
		Date date = WTCAttFileService.queryEarliestStartDate(personId);
		// With no start date there is nothing to compare against, so the bound dates stay as they
		// are.
		if (null != date) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			Date accountDate = dataEntity.getDate("accountto");
			// before() is strict, so a date equal to the start date is kept; with a start of day
			// 10, an accountto of day 9 is cleared and one of day 10 is not.
			if (accountDate != null && accountDate.before(date)) {
				this.getModel().setValue("accountto", null);
			}
			Date lockDate = dataEntity.getDate("lockto");
			if (lockDate != null && lockDate.before(date)) {
				this.getModel().setValue("lockto", null);
			}
			Date storageDate = dataEntity.getDate("storageto");
			if (storageDate != null && storageDate.before(date)) {
				this.getModel().setValue("storageto", null);
			}
		}
	}
}
