/*
 * Form plugin for a single reset bill whose entry grid holds one row per record, with an
 * AttFileAuth person, a start date, an end date and an item. Rows come from three sources.
 * "addbatch" opens the modal batch page and receives its rows under REVISION_CALLBACK_KEY.
 * "addperson" opens an AttFileAuth picker whose selection is added through addRowFromBatch. A
 * per-row attfileauth pick fills that row's person fields after a check. Save and submit
 * operations are gated by field and entry checks. Edits to item or dates re-run row checks through
 * propertyChanged. When an existing bill is bound, rows returned by filterData are stored as JSON
 * in the page cache.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtte.business.revision.RevisionService;
import kd.wtc.wtte.common.enums.RevisionEnum;
import kd.wtc.wtte.common.vo.revision.RevisionEntry;

public class RevisionResetEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Localized operation word passed to every RevisionService check in this plugin.
     */
    private final MultiLangEnumBridge tip = new MultiLangEnumBridge("重置", "RevisionService3", "wtc-wtte-formplugin");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit item = this.getView().getControl("item");
        // Routes the row item picker through beforeF7Select so it can be checked and filtered.
        item.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // Read once because both branches below need the row.
        int rowIndex = evt.getRow();
        if ("item".equals(name)) {
            // 分录过滤前提检查
            if (RevisionService.checkDate(rowIndex,this.getView(),tip.loadKDString())){
                DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
                DynamicObject currRow = entry.get(rowIndex);
                Date startDate = currRow.getDate("startdate");
                Date endDate = currRow.getDate("enddate");
                // Limits the item list to the row's start and end dates.
                RevisionService.setItemFilter(evt, startDate, endDate);
            }else {
                evt.setCancel(true);
            }
        } else if ("attfileauth".equals(name)) {
            // Stores the row index in the view through RevisionService for use after the picker
            // returns.
            RevisionService.cacheRowIndex(this.getView(), rowIndex);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView view = this.getView();
        OperationStatus status = view.getFormShowParameter().getStatus();
        // A new bill only gets its caption; the cache below is filled only for bills that already
        // exist.
        if (status == OperationStatus.ADDNEW) {
            String caption = ResManager.loadKDString("日明细重置", "RevisionResetEdit", "wtc-wtte-formplugin");
            RevisionService.setCaption(this.getView(), caption);
        }else{
            // When filterData returns rows, the model is marked unchanged so the form does not
            // open as modified. The rows are converted to RevisionEntry and stored as JSON under
            // "wtte_revisiontrim".
            DynamicObjectCollection hideCollection = RevisionService.filterData(this.getModel());
            if(hideCollection.size() > 0){
                this.getModel().setDataChanged(false);
                List<RevisionEntry> revisionEntries = RevisionService.convertDyToInfo(hideCollection, false);
                this.getView().getPageCache().put("wtte_revisiontrim", JSON.toJSONString(revisionEntries));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("addbatch".equals(operateKey)) {
            // showBatchForm cancels this operation and opens the batch page instead.
            showBatchForm(args);
        } else if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            // 按要求填写：“重置日期范围”，“重置项目”，“重置值”。
            String errMsg = ResManager.loadKDString("请按要求填写：“重置日期范围”，“重置项目”，“重置值”。",
                    "OtApplyBillValidator04", "wtc-wtte-formplugin");
            // checkEntry runs only when checkSetField passes; a failure in either cancels the
            // operation.
            boolean flag = RevisionService.checkSetField(this.getView(), errMsg);
            if(flag) {
                boolean oneRowFlag = RevisionService.checkEntry(this.getView(), tip.loadKDString(),args);
                if (!oneRowFlag) {
                    args.setCancel(true);
                }
            }else {
                args.setCancel(true);
            }
            // Runs for save, submit and submiteffect whether or not the checks above cancelled the
            // operation.
            RevisionService.addBackData(this.getView(), false);
        } else if (HRStringUtils.equalsIgnoreCase(operateKey,"addperson")){
            // Unlike the batch pages, this picker gets no date filter, and the operation is not
            // cancelled.
            AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, this.getView(), this.getClass(), null,
                    null, "addperson", null, null, null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A closed child form with no return data changes nothing in any branch.
        if(returnData == null){
            return;
        }
        if ("REVISION_CALLBACK_KEY".equals(actionId)) {
            // Data returned by the batch page opened in showBatchForm.
            RevisionService.mainAddRowFromOnlyPerson(returnData,this.getView(),false);
        } else if ("addperson".equals(actionId)) {
            List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
            // Adds picked people as rows using the reset type.
            RevisionService.addRowFromBatch(this.getView(), attFileAuthList, RevisionEnum.RESET);
        } else if ("attfileauth".equals(actionId)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            if (rows.size() > 0) {
                // Only the first selected record is used; its primary key is cast to Long.
                Long attFileId = (Long) rows.get(0).getPrimaryKeyValue();
                List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
                if (!CollectionUtils.isEmpty(attFileAuthList)) {
                    // The row index is taken from the view. The person fields are refreshed only
                    // if checkAndNoticeByEntryRow accepts this record for that row.
                    Integer rowIndex = AttFileF7Utils.getRowIndex(this.getView());
                    AttFileAuth attFileAuth = attFileAuthList.get(0);
                    boolean flag = RevisionService.checkAndNoticeByEntryRow(this.getView(), attFileAuth, rowIndex,
                            tip.loadKDString());
                    if (flag) {
                        RevisionService.refreshPersonField(this.getView(), attFileAuth, rowIndex);
                    }
                }
            }
        }
    }

    private void showBatchForm(BeforeDoOperationEventArgs args) {
        // Cancelling keeps the addbatch operation itself from running; the modal page reports back
        // under REVISION_CALLBACK_KEY.
        args.setCancel(true);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_revisionresetbatch");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "REVISION_CALLBACK_KEY"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change in the set is handled, so the checks run for that change's row
        // alone.
        ChangeData changeData = changeSet[0];
        int rowIndex = changeData.getRowIndex();
        String name = args.getProperty().getName();
        if ("item".equals(name)) {
            // An item change sets the unit from the item before the row is checked again.
            RevisionService.setUnit(this.getView(),"item",rowIndex);
            RevisionService.checkAndNoticeAfterChange(this.getView(),rowIndex,tip.loadKDString());
        }else if("startdate".equals(name)){
            // Date edits re-run the same row check as item edits.
            RevisionService.checkAndNoticeAfterChange(this.getView(),rowIndex,tip.loadKDString());
        }else if("enddate".equals(name)){
            RevisionService.checkAndNoticeAfterChange(this.getView(),rowIndex,tip.loadKDString());
        }else if("attfileauth".equals(name)){
            DynamicObject attFileDy = (DynamicObject) changeData.getNewValue();
            // 清空考勤档案时无需刷新人员信息
            if (attFileDy != null) {
                // This path refreshes person fields without the checkAndNoticeByEntryRow step used
                // in the picker callback.
                Long attFileId = (Long) attFileDy.getPkValue();
                List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
                if (!CollectionUtils.isEmpty(attFileAuthList)) {
                    RevisionService.refreshPersonField(this.getView(), attFileAuthList.get(0), rowIndex);
                }
            }
        }
    }

}
