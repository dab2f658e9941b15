/*
 * Limits a dynamic list to the ids in the caller's id parameter and removes the main-organisation
 * and data-permission filters. On each row click it writes the selected primary keys into the
 * parent view's page cache under delete.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;

public class AttFileBaseQueryListPlugin extends HRDynamicListBasePlugin {

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		List<Object> list = (List) this.getView().getFormShowParameter().getCustomParam("id");
		if(WTCCollections.isEmpty(list)){
			// A missing or empty id list is replaced by [-1], so the in filter always has one
			// value instead of none.
			list = Lists.newArrayList(-1);
		}
		QFilter idQFilter = new QFilter("id", "in", list);
		setFilterEvent.addCustomQFilter(idQFilter);
		setFilterEvent.setMainOrgQFilter(null);
		setFilterEvent.setDataPermQFilters(Collections.emptyList());
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		super.listRowClick(evt);
		Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
		// The keys are stored as Arrays.toString text, for example 5 and 7 become "[5, 7]", so a
		// reader of the parent cache gets a string, not an array.
		this.getView().getParentView().getPageCache().put("delete", Arrays.toString(primaryKeyValues));
	}
}
