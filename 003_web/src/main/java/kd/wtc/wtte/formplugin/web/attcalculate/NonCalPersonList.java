/*
 * Backs a list of attendance files with attendance status "1" that a person can pick for
 * calculation. filterContainerInit seeds filter defaults from values the opening page passed as
 * custom parameters. setFilter swaps any "firstbsed" condition for conditions on the calculated-to
 * date and file effective date, and sorts by person number. After the "calculate" operation, the
 * primary keys of the selected rows go to a new "wtte_attcalculate" tab.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * <p>
 *  未核算人员列表插件
 * </p>
 */

public class NonCalPersonList extends HRDataBaseList implements IAttCalculateConstants {

	/**
	 * 根据页面传入的自定义参数设置过滤条件字段默认值
	 *
	 * @param args
	 */
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// 考勤档案所在管理组织超链过去时，初始化默认查询条件。
		String filterFieldOpl = "empposorgrel.adminorg.name";
		initDefaultFilterValue(args, filterFieldOpl);

		// 挂靠管理组织
		String filterFieldAffiliateadminorg = "affiliateadminorg.name";
		initDefaultFilterValue(args, filterFieldAffiliateadminorg);

		// 人员组
		String filterFieldEmpgroup = "empgroup.name";
		initDefaultFilterValue(args, filterFieldEmpgroup);

		String firstbsed = "firstbsed";
		initDefaultFilterValue(args, firstbsed);
	}

	/**
	 * Reads the custom parameter stored under the same key as the filter field. Each element
	 * becomes a string default value for that column. When the opener passed no such parameter,
	 * the column keeps its normal defaults.
	 */
	private void initDefaultFilterValue(FilterContainerInitArgs args, String key) {
		JSONArray paramValues = (JSONArray) this.getView().getFormShowParameter().getCustomParam(key);
		if (paramValues != null) {
			List<Object> defaultValues = paramValues.stream().map(Object::toString).collect(Collectors.toList());
			args.getFilterColumn(key).setDefaultValues(defaultValues);
		}
	}

	@Override
	public void setFilter(SetFilterEvent event) {
		super.setFilter(event);
		List<QFilter> qFilters = event.getQFilters();
		// 只查询考勤状态为1的档案
		QFilter attFileQFilter = new QFilter("atttag.attendstatus", "=", "1");
		// The condition is added to the event's own list, so it joins whatever conditions the
		// parent class and the user already supplied.
		qFilters.add(attFileQFilter);
		// The iterator is needed so the matched condition can be removed in place without breaking
		// the loop.
		Iterator<QFilter> iterator = qFilters.iterator();
		Date dateRangeEndDate = null;
		// 取出 firstbsed 条件中的最大日期，并移除该条件
		while (iterator.hasNext()) {
			QFilter next = iterator.next();
			String property = next.getProperty();
			if (!property.equals("firstbsed")) {
				continue;
			}
			dateRangeEndDate = (Date) next.getValue();
			for (QFilter.QFilterNest nest : next.getNests(true)) {
				Date nestEndDate = (Date) nest.getFilter().getValue();
				if (nestEndDate.after(dateRangeEndDate)) {
					dateRangeEndDate = nestEndDate;
				}
			}
			// The date condition is removed rather than applied. The date found is turned into the
			// two conditions below instead.
			iterator.remove();
			break;
		}
		// With no "firstbsed" condition in the query, no date-based restriction is added.
		if (dateRangeEndDate != null) {
			// 核算截止日期早于所选日期或为空，且档案生效日期早于所选日期
			QFilter accountToQFilter = new QFilter("wtteinfo.accountto", "<", dateRangeEndDate);
			// The "is null" branch keeps files that have no calculated-to date yet. Without it,
			// those files would drop out of the list.
			accountToQFilter.or(new QFilter("wtteinfo.accountto", "is null", null));
			QFilter fileBsedFilter = new QFilter("bsed", "<", dateRangeEndDate);
			qFilters.add(accountToQFilter);
			qFilters.add(fileBsedFilter);
		}
		// 默认排序规则 考勤档案-考勤人员 字段，升序
		event.setOrderBy("attperson.number asc");

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// Every other operation goes through the parent's handling only.
		if (HRStringUtils.equals("calculate", operateKey)) {
			//获取列表控件
			BillList billList = (BillList) this.getControl("billlistap");
			//获取列表中选中的行
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			if (CollectionUtils.isEmpty(selectedRows)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("未选择核算人员。", "NonCalPersonList_0", "wtc-wtte-formplugin", new Object[]{}));
				return;
			}
			// The set drops duplicate keys. Each key is cast to Long, so the rows' primary keys
			// must be Long values.
			Set<Long> ids = new HashSet<>(16);
			for (ListSelectedRow row : selectedRows) {
				ids.add((Long) row.getPrimaryKeyValue());
			}
			// The new form opens in a main-window tab in "new" status, with source "1" and the
			// selected keys as custom parameters.
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.setFormId("wtte_attcalculate");
			parameter.setCustomParam("opstatus", "new");
			parameter.setCustomParam("source", "1");
			parameter.setCustomParam("ids", ids);
			this.getView().showForm(parameter);
		}
	}
}
