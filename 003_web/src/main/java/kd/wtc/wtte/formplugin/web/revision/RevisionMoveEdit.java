/*
 * Backs the single move edit form, where each row holds a person file, a date range, a source item
 * and a target item. Item lookups in a row open only after checkDate passes for that row, and the
 * target item is filtered by the source item's unit. Date, item and person-file changes re-run
 * checks or refill fields. Rows arrive three ways: from the modal wtte_revisionmovebatch form,
 * from the "addperson" picker, or by picking a person file in a row. Save, submit and submiteffect
 * are cancelled when checkSetFieldMove or checkEntry fails.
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

public class RevisionMoveEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Operation label passed to the RevisionService checks for use in their messages.
     */
    private final MultiLangEnumBridge tip = new MultiLangEnumBridge("转移", "RevisionService3", "wtc-wtte-formplugin");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit bemoveitem = this.getView().getControl("bemoveitem");
        bemoveitem.addBeforeF7SelectListener(this);

        BasedataEdit item = this.getView().getControl("item");
        item.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // The row index and the entry grid are read for every field, but only the item branches
        // index into the grid.
        int rowIndex = evt.getRow();
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        if ("item".equals(name)) {
            boolean flag = RevisionService.checkDate(rowIndex, this.getView(), tip.loadKDString());
            if (flag) {
                DynamicObject currRow = entry.get(rowIndex);
                Date startDate = currRow.getDate("startdate");
                Date endDate = currRow.getDate("enddate");
                RevisionService.setItemFilter(evt, startDate, endDate);
            } else {
                evt.setCancel(true);
            }
        } else if ("bemoveitem".equals(name)) {
            boolean flag = RevisionService.checkDate(rowIndex, this.getView(), tip.loadKDString());
            if (flag) {
                DynamicObject currRow = entry.get(rowIndex);
                Date startDate = currRow.getDate("startdate");
                Date endDate = currRow.getDate("enddate");
                DynamicObject item = currRow.getDynamicObject("item");
                // Without a source item there is no unit to filter targets by, so the lookup is
                // cancelled with a tip.
                if (item == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先先录入“转移项目”。", "OtApplyBillValidator04", "wtc-wtte-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                String unit = item.getString("unit");
                RevisionService.setMoveItemFilter(evt, startDate, endDate, unit);
            } else {
                evt.setCancel(true);
            }
        } else if ("attfileauth".equals(name)) {
            // The row index is cached before the person-file lookup opens. The "attfileauth"
            // branch of closedCallBack reads a row index back through AttFileF7Utils.getRowIndex
            // to decide which row to update.
            RevisionService.cacheRowIndex(this.getView(), rowIndex);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView view = this.getView();
        OperationStatus status = view.getFormShowParameter().getStatus();
        // A new form only gets its caption. An opened record instead caches the rows returned by
        // filterData as JSON under the page-cache key "wtte_revisiontrim".
        if (status == OperationStatus.ADDNEW) {
            String caption = ResManager.loadKDString("日明细转移", "RevisionTrimEdit", "wtc-wtte-formplugin");
            RevisionService.setCaption(this.getView(), caption);
        } else {
            DynamicObjectCollection hideCollection = RevisionService.filterData(this.getModel());
            if (hideCollection.size() > 0) {
                // The data-changed flag is cleared so that loading these rows does not count as an
                // unsaved edit.
                this.getModel().setDataChanged(false);
                List<RevisionEntry> revisionEntries = RevisionService.convertDyToInfo(hideCollection, true);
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
            // showBatchForm cancels the addbatch operation itself before opening the dialog.
            showBatchForm(args);
        } else if ("save".equals(operateKey) || "submit".equals(operateKey)
                || "submiteffect".equals(operateKey)) {
            // checkEntry runs only when checkSetFieldMove passes. A failure in either one cancels
            // the operation.
            boolean flag = RevisionService.checkSetFieldMove(this.getView());
            if (flag) {
                boolean oneRowFlag = RevisionService.checkEntry(getView(), tip.loadKDString(), args);
                if (!oneRowFlag) {
                    args.setCancel(true);
                }
            } else {
                args.setCancel(true);
            }
            // addBackData runs for all three keys, including when the operation has just been
            // cancelled above.
            RevisionService.addBackData(getView(), true);
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "addperson")) {
            // Opens the person picker with no extra filter; the operation itself is not cancelled.
            AttFileF7Utils.openAttFileAuthCommon(true, this.getView(), this.getClass(), null, null, "addperson", null, null, null);
        }

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A dialog closed with no return data leaves the form unchanged, whichever action id it
        // carried.
        if (returnData == null) {
            return;
        }
        if ("REVISION_CALLBACK_KEY".equals(actionId)) {
            RevisionService.mainAddRowFromOnlyPerson(returnData, getView(), true);
        } else if ("addperson".equals(actionId)) {
            List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
            RevisionService.addRowFromBatch(getView(), attFileAuthList, RevisionEnum.MOVE);
        } else if ("attfileauth".equals(actionId)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            if (rows.size() > 0) {
                // Only the first selected row is used, and its key is cast to Long.
                Long attFileId = (Long) rows.get(0).getPrimaryKeyValue();
                List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
                if (!CollectionUtils.isEmpty(attFileAuthList)) {
                    Integer rowIndex = AttFileF7Utils.getRowIndex(getView());
                    AttFileAuth attFileAuth = attFileAuthList.get(0);
                    // The row's person fields are refilled only when checkAndNoticeByEntryRow
                    // accepts this person for that row; otherwise the check's own notice is all
                    // the user sees.
                    boolean flag = RevisionService.checkAndNoticeByEntryRow(this.getView(), attFileAuth, rowIndex, tip.loadKDString());
                    if (flag) {
                        RevisionService.refreshPersonField(getView(), attFileAuth, rowIndex);
                    }
                }
            }
        }
    }

    private void showBatchForm(BeforeDoOperationEventArgs args) {
        // The addbatch operation is cancelled, and the batch dialog opens modally. Its close
        // result returns under REVISION_CALLBACK_KEY and is handled in closedCallBack.
        args.setCancel(true);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_revisionmovebatch");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "REVISION_CALLBACK_KEY"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first entry of the change set is read, so its row index stands for the whole
        // event.
        ChangeData changeData = changeSet[0];
        int rowIndex = changeData.getRowIndex();
        String name = args.getProperty().getName();
        if ("item".equals(name)) {
            // Choosing a source item fills that row's unit, which later narrows the target-item
            // lookup.
            RevisionService.setUnit(this.getView(), "item", rowIndex);
        } else if ("startdate".equals(name)) {
            // Changing either date re-runs the row check at once, so the user is told about a bad
            // range before saving.
            RevisionService.checkAndNoticeAfterChange(this.getView(), rowIndex, tip.loadKDString());
        } else if ("enddate".equals(name)) {
            RevisionService.checkAndNoticeAfterChange(this.getView(), rowIndex, tip.loadKDString());
        } else if ("attfileauth".equals(name)) {
            DynamicObject attFileDy = (DynamicObject) changeData.getNewValue();
            // the field may have been cleared
            if (attFileDy == null) {
                return;
            }
            Long attFileId = (Long) attFileDy.getPkValue();
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
            // The person fields are refilled from the first auth record found for the selected
            // file.
            RevisionService.refreshPersonField(this.getView(), attFileAuthList.get(0), rowIndex);
        }
    }

}
