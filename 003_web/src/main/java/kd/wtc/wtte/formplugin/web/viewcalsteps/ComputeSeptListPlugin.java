/*
 * Lists rows that are limited to the ids passed in by the opener, and opens a row's shift in view
 * mode when its shift name link is clicked.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ComputeSeptListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent event) {
		List<Long> ids = this.getView().getFormShowParameter().getCustomParam("ids");
		// When ids is missing or empty, no filter is added and the list shows its normal rows.
		if(!CollectionUtils.isEmpty(ids)) {
			List<QFilter> qFilters=new ArrayList<>(16);
			QFilter qFilter=new QFilter("id","in",ids);
			qFilters.add(qFilter);
			event.setCustomQFilters(qFilters);
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		String fieldName = args.getFieldName();
		BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		// The clicked row's primary key is also the id used to look up the row in
		// "wtte_ruleattitemtb".
		Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();

		if (HRStringUtils.equals(fieldName, "shiftid_name")) {
			// Cancels the default link handling, so only the shift form below opens.
			args.setCancel(true);
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_ruleattitemtb");
			// Reads only the shiftid field of the clicked row.
			DynamicObject attdrecord = serviceHelper.queryOne("shiftid", new QFilter[] { new QFilter("id", "=", rowId) });
			BillShowParameter billShowParameter = new BillShowParameter();
			billShowParameter.setFormId("wtbd_shift");
			billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			billShowParameter.setStatus(OperationStatus.VIEW);
			// 设置主键
			billShowParameter.setPkId(attdrecord.getDynamicObject("shiftid").getPkValue());
			this.getView().showForm(billShowParameter);
		}
	}

}
