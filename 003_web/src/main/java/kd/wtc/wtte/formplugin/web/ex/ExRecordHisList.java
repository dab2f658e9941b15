/*
 * List plugin for exception record history rows. It sorts the grid by record date, newest first,
 * and pins the person name and number columns. It also turns two hyperlink columns into
 * navigation. A click reloads the full history row by its primary key through the static helper
 * bound to wtte_exrecordhis. It then opens the referenced shift read-only in a new main tab, or
 * hands the row to ExRecordService.showAttfile.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.business.ex.ExRecordService;

import org.apache.commons.lang3.StringUtils;

/**
 * <h3> 异常记录历史操作 </h3>
 */
public class ExRecordHisList extends HRDataBaseList {

    /**
     * Shared by every plugin instance and used only to load the clicked history row by id.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtte_exrecordhis");

    @Override
    public void setFilter(SetFilterEvent event) {
        // The parent's filtering runs first, so the sort set next replaces any sort it chose.
        super.setFilter(event);
        event.setOrderBy("recorddate desc");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> list = args.getListColumns();
        for (IListColumn listColumn : list) {
            String key = listColumn.getListFieldKey();
            if (HRStringUtils.equalsIgnoreCase("personid.name", key)
                    || HRStringUtils.equalsIgnoreCase("personid.number", key)) {
                listColumn.setFixed(true);
            }
        }
        args.setListColumns(list);
        // Columns are adjusted before the parent sees them, which is the opposite order to
        // ExRecordList.
        super.beforeCreateListColumns(args);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        final BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        final Long rowId = (Long)hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // The row is loaded before the field name is checked, so this happens on every link click.
        // Link field keys use underscores, while the column keys above use dots.
        DynamicObject exRecord = SERVICE_HELPER.queryOne(rowId);
        BillShowParameter billShowParameter = new BillShowParameter();
        if (StringUtils.equals(fieldName, "shiftvid_name")) {
            // Cancelling stops the default link action, so only the shift form opens.
            args.setCancel(true);
            billShowParameter.setPkId(exRecord.get("shiftvid_id"));
            billShowParameter.setFormId("wtbd_shift");
            billShowParameter.setStatus(OperationStatus.VIEW);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(billShowParameter);
        }

        // 单击员工信息超链接
        if (StringUtils.equals(fieldName, "personid_name")) {
            args.setCancel(true);
            ExRecordService.showAttfile(this,fieldName,exRecord,getView());
        }
    }
}
