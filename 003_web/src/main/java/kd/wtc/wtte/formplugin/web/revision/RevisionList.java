/*
 * Drives the revision record list. It sorts rows newest first and turns toolbar operations into
 * new-tab pages: the trim, reset or move form, or the history list. A row hyperlink opens that
 * record in whichever of the three forms matches its stored revision type. That type is read back
 * through the wtte_revisiontrim entity using the row's primary key, so the list's keys must be
 * valid keys of that entity.
 */
package kd.wtc.wtte.formplugin.web.revision;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.common.enums.RevisionEnum;

public class RevisionList extends HRDataBaseList {

    /**
     * Replaces the list order outright: createtime decides the order, and modifytime only breaks
     * ties between rows created at the same moment.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        //倒序排列
        event.setOrderBy("createtime desc,modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "new" key cancels the default operation before opening its page. "trim",
        // "reset", "move" and "showhis" open their pages and still let the operation run. Any
        // other key passes through untouched.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if("new".equals(operateKey)){
            args.setCancel(true);
            String tip = ResManager.loadKDString("日明细调整","RevisionList_0",
                    "wtc-wtte-formplugin");
            showForm("wtte_revisiontrim",tip);
        }else if ("trim".equals(operateKey)){
            String tip = ResManager.loadKDString("日明细调整","RevisionList_0",
                    "wtc-wtte-formplugin");
            showForm("wtte_revisiontrim",tip);
        }else if ("reset".equals(operateKey)){
            String tip = ResManager.loadKDString("日明细重置","RevisionList_1",
                    "wtc-wtte-formplugin");
            showForm("wtte_revisionreset",tip);
        }else if ("move".equals(operateKey)){
            String tip = ResManager.loadKDString("日明细转移","RevisionList_2",
                    "wtc-wtte-formplugin");
            showForm("wtte_revisionmove",tip);
        }else if ("showhis".equals(operateKey)){
            showListPage("wtte_revisionatt_entry");
        }
    }

    /**
     * Opens an empty page of the given form in a new main tab under the given caption; unlike
     * showViewForm, no primary key or status is set.
     */
    private void showForm(String pageKey,String tip){
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(tip);
        getView().showForm(billShowParameter);
    }

    /**
     * Opens the list of the given bill form in a new main tab, with no filter or selection of its
     * own.
     */
    private void showListPage(String pageKey) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId(pageKey);
        getView().showForm(listShowParameter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // The primary key is cast to Long, so a list keyed by any other type would fail here with
        // a ClassCastException.
        Long pkId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_revisiontrim");
        // The full record is loaded only to read btrimtype, which decides which of the three forms
        // shows it.
        DynamicObject currentRow = serviceHelper.loadSingle(pkId);
        String trimType = currentRow.getString("btrimtype");
        // The default hyperlink handling is cancelled for every click, so a row whose btrimtype
        // matches none of the three enum keys opens nothing at all.
        args.setCancel(true);
        if (RevisionEnum.TRIM.getKey().equals(trimType)){
            String tip = ResManager.loadKDString("日明细调整","RevisionList_0",
                    "wtc-wtte-formplugin");
            showViewForm(pkId,"wtte_revisiontrim",tip);
        }else if (RevisionEnum.RESET.getKey().equals(trimType)){
            String tip = ResManager.loadKDString("日明细重置","RevisionList_1",
                    "wtc-wtte-formplugin");
            showViewForm(pkId,"wtte_revisionreset",tip);
        }else if (RevisionEnum.MOVE.getKey().equals(trimType)){
            String tip = ResManager.loadKDString("日明细转移","RevisionList_2",
                    "wtc-wtte-formplugin");
            showViewForm(pkId,"wtte_revisionmove",tip);
        }
    }

    /**
     * Shows an existing record by the clicked row's key in a new main tab, with both the form
     * status and the bill status set to edit.
     */
    private void showViewForm(Long pkId, String pageId, String caption) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.setBillStatus(BillOperationStatus.EDIT);
        billShowParameter.setPkId(pkId);
        billShowParameter.setCaption(caption);
        getView().showForm(billShowParameter);
    }
}
