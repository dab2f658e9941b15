/*
 * List plugin for calculation reports. It opens report forms read-only and turns clicks on the
 * total-task or subtask hyperlink columns into a timing analysis view. A click loads the row's
 * task ids and name, then reuses a wtte_reportanalysis record whose id equals the clicked id, or
 * creates one through CalReportAnalyzer. The record is then opened in a new main tab, with the
 * row's name passed as the analysis version id.
 */
package kd.wtc.wtte.formplugin.web.calreport;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.DataBaseEditService;

/**
 * 考勤计算报告列表
 *
 */
public class CalReportList extends HRDataBaseList {
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        // Every report form opened from this list is shown in view status with a fixed localized
        // caption.
        event.getParameter().setStatus(OperationStatus.VIEW);
        event.getParameter().setCaption(ResManager.loadKDString("考勤计算报告","CalReportList_0",
                "wtc-wtte-formplugin", new Object[0]));
    }

    /**
     * 获取当前行
     *
     * @param primaryKeyValue
     * @return
     */
    private DynamicObject getCurrentRowData(Object primaryKeyValue) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_calreport");
        QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
        String selectProperties = "totaltaskid,subtaskid,name";
        return serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter});
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long pkId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = clickEvent.getFieldName();
        // The clicked row is re-read from wtte_calreport to get the task ids and name that the
        // grid row does not carry.
        DynamicObject currentRowData = getCurrentRowData(pkId);
        Object totalTaskId = currentRowData.get("totalTaskId");
        Object subtaskid = currentRowData.get("subtaskid");
        String versionId = currentRowData.getString("name");
        Object pk = null;
        if ("totaltaskid".equals(fieldName)) {
            Long analysedReportPkId = getAnalysedReportPkId((Long) totalTaskId);
            if (null == analysedReportPkId) {
                Object object = CalReportAnalyzer.analyseMainTask((Long) totalTaskId, versionId);
                // The saveOne result is cast to DynamicObject, and its id is the key of the newly
                // saved analysis.
                pk = ((DynamicObject) object).getLong("id");
            }else{
                pk=analysedReportPkId;
            }
            // Default hyperlink handling is cancelled only for the two task columns. Other columns
            // leave pk null and keep their default behaviour.
            args.setCancel(true);
        } else if ("subtaskid".equals(fieldName)) {
            Long analysedReportPkId = getAnalysedReportPkId((Long) subtaskid);
            if (null == analysedReportPkId) {
                Object object=CalReportAnalyzer.analyseSubTask((Long) totalTaskId, versionId, (Long) subtaskid);
                pk=((DynamicObject)object).getLong("id");
            }else{
                pk=analysedReportPkId;
            }
            args.setCancel(true);
        }
        if (pk != null) {
            BillShowParameter showParameter = DataBaseEditService.getBillShowParameter("wtte_reportanalysis", ShowType.MainNewTabPage, pk);
            getView().showForm(showParameter);
        }
    }

    /**
     * 查询 是否已经分析了
     * @return 分析报告id
     */
    private Long getAnalysedReportPkId(Long taskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_reportanalysis");
        // Looks up by primary key because CalReportAnalyzer.saveData stores each analysis with the
        // task or subtask id as its id. Returns null when no analysis exists yet.
        QFilter qFilter = new QFilter("id", "=", taskId);
        DynamicObject dynamicObject = serviceHelper.queryOne("id", new QFilter[]{qFilter});
        return dynamicObject==null ? null : dynamicObject.getLong("id");
    }


}
