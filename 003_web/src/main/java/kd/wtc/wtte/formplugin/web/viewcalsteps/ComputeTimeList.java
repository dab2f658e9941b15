/*
 * Narrows a dynamic list to the record ids handed in by the opening form and installs
 * ComputeTimeListProvider to rewrite item codes on each page. beforeCreateListDataProvider stores
 * the ids in the shared field, and setFilter later turns them into an "id in" filter. So the
 * filter holds only those ids once that hook has run. A click on the shift-name link opens the
 * related shift bill instead of the default action.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

public class ComputeTimeList extends HRDynamicListBasePlugin {

    /**
     * Ids of the rows to show. This is shared state between the two hooks: it starts empty and is
     * replaced by the "list" custom parameter.
     */
    List list = new ArrayList<>();

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        // The opener passes the ids under "list", as ComputeTimePlugin does.
        list = this.getView().getFormShowParameter().getCustomParam("list");
        args.setListDataProvider(new ComputeTimeListProvider());
    }


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // Keeps only the passed ids on top of whatever filters the base class added.
        QFilter qFilter = new QFilter("id", "in", list);
        event.addCustomQFilter(qFilter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();

        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();

        // Only the shift-name column is handled here, and cancelling suppresses the default
        // hyperlink action for it. Other columns keep the base behaviour.
        if (HRStringUtils.equals(fieldName, "acid_shiftid_name")) {
            args.setCancel(true);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_computetime");
            // Loads only the "acid" field of the clicked row, then follows acid → shiftid to reach
            // the shift's primary key.
            DynamicObject attdrecord = serviceHelper.queryOne("acid", new QFilter[] {new QFilter("id", "=", rowId)});
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("wtbd_shift");
            // The shift bill opens read-only in a new main tab.
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.VIEW);
            billShowParameter.setPkId(attdrecord.getDynamicObject("acid").getDynamicObject("shiftid").getPkValue());
            this.getView().showForm(billShowParameter);

        }
    }

}
