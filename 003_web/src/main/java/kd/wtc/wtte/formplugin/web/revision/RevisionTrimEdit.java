/*
 * Drives the day-detail adjustment entry form, which restricts and validates each entry row's
 * adjustment item, date range and person. It also routes batch-add and person-picker results back
 * into the entry. beforeF7Select and closedCallBack share state through the view's cache: the row
 * index stored when the person picker opens is read back when it closes, so the right row is
 * refreshed. Each closed dialog is dispatched by its action id. Filtering, checks and row building
 * are delegated to RevisionService and AttFileF7Utils. On an existing bill, entries filtered out
 * of the model are kept as JSON in the page cache.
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

/**
 * <p>日明细调整表单插件</p>
 */
public class RevisionTrimEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Text passed as the operation label to each RevisionService check and notice call in this
     * plugin; loadKDString is called again at each use.
     */
    private final MultiLangEnumBridge tip = new MultiLangEnumBridge("调整", "RevisionService3",
            "wtc-wtte-formplugin");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit item = this.getView().getControl("item");
        // Registers this plugin for picker opening on the item field, so beforeF7Select can filter
        // or cancel the item picker for each row.
        item.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // 当前行索引
        int rowIndex = evt.getRow();
        // 调整项目
        if ("item".equals(name)) {
            // The row's date range is checked before the item picker opens; if the check fails the
            // picker is cancelled rather than shown without a date filter.
            boolean isDateFilter = RevisionService.checkDate(rowIndex, getView(), tip.loadKDString());
            // 日期校验通过则按日期范围设置项目过滤条件
            if (isDateFilter) {
                DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
                DynamicObject currRow = entry.get(rowIndex);
                Date startDate = currRow.getDate("startdate");
                Date endDate = currRow.getDate("enddate");
                // Item choices are limited using this row's own start and end dates, read from the
                // entry at the clicked row index.
                RevisionService.setItemFilter(evt, startDate, endDate);
            } else {
                evt.setCancel(true);
            }
        } else if ("attfileauth".equals(name)) {
            // 人员
            // 将当前点击的行号放入缓存,方便F7返回后获取当前点击的行
            RevisionService.cacheRowIndex(this.getView(), rowIndex);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (status == OperationStatus.ADDNEW) {
            String caption = ResManager.loadKDString("日明细调整",
                    "RevisionTrimEdit", "wtc-wtte-formplugin");
            //修改表单标题
            RevisionService.setCaption(this.getView(), caption);
        }
        else {
            // An empty result means nothing was filtered out, and then the page cache is left
            // untouched.
            DynamicObjectCollection hideCollection = RevisionService.filterData(this.getModel());
            // Filtering edits the model, so the changed flag is reset to keep an unedited bill
            // from counting as modified. The hidden rows are stored as RevisionEntry JSON under
            // key wtte_revisiontrim.
            if (hideCollection.size() > 0) {
                // 清除数据变更标记，并将被过滤的分录缓存到页面缓存
                this.getModel().setDataChanged(false);
                List<RevisionEntry> revisionEntries = RevisionService.convertDyToInfo(hideCollection, false);
                this.getView().getPageCache().put("wtte_revisiontrim",
                        JSON.toJSONString(revisionEntries));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 批量新增
        if ("addbatch".equals(operateKey)) {
            // addbatch never runs as a normal operation: showBatchForm cancels it and opens the
            // batch dialog instead.
            showBatchForm(args);
        } else if ("save".equals(operateKey)
                || "submit".equals(operateKey)
                || "submiteffect".equals(operateKey)) {
            // 保存、提交前校验必填字段
            String errMsg = ResManager.loadKDString("请按要求填写：“调整日期范围”，“调整项目”，“增减值”。",
                    "OtApplyBillValidator04", "wtc-wtte-formplugin");
            // Two gates in order: checkEntry runs only after checkSetField passes, and it receives
            // args. A failure at either gate cancels save, submit or submiteffect.
            boolean flag = RevisionService.checkSetField(this.getView(), errMsg);
            if (flag) {
                boolean oneRowFlag = RevisionService.checkEntry(
                        this.getView(),
                        tip.loadKDString(),
                        args
                );
                if (!oneRowFlag) {
                    // 中断整个操作
                    args.setCancel(true);
                }
            } else {
                args.setCancel(true);
            }
            // Runs for all three operations whether or not they were cancelled above.
            RevisionService.addBackData(this.getView(), false);
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "addperson")) {
            // Opens the multi-select attendance file picker under action id addperson; its result
            // is handled in the addperson branch of closedCallBack.
            AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, this.getView(), this.getClass(),
                    null, null, "addperson", null, null, null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Null return data skips every branch below.
        if (returnData == null) {
            return;
        }
        // 批量新增后回调
        if ("REVISION_CALLBACK_KEY".equals(actionId)) {
            // Result of the wtte_revisiontrimbatch modal opened in showBatchForm.
            RevisionService.mainAddRowFromOnlyPerson(returnData, this.getView(), false);
        } else if ("addperson".equals(actionId)) {
            // 人员多选返回
            List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
            RevisionService.addRowFromBatch(this.getView(), attFileAuthList, RevisionEnum.TRIM);
        } else if ("attfileauth".equals(actionId)) {
            // 人员单选返回
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            if (rows.size() > 0) {
                // Only the first selected row's key is used, and it is cast to Long.
                Long attFileId = (Long) rows.get(0).getPrimaryKeyValue();
                List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
                if (!CollectionUtils.isEmpty(attFileAuthList)) {
                    // 当前行索引,点击F7，存到缓存中，在beforeF7Select方法体中，获取缓存值，F7返回后，再拿到缓存中的值
                    Integer rowIndex = AttFileF7Utils.getRowIndex(this.getView());
                    AttFileAuth attFileAuth = attFileAuthList.get(0);
                    // The person is written into the row only when checkAndNoticeByEntryRow
                    // accepts it for that row; otherwise the row stays as it was.
                    boolean flag = RevisionService.checkAndNoticeByEntryRow(this.getView(), attFileAuth, rowIndex
                            , tip.loadKDString());
                    if (flag) {
                        RevisionService.refreshPersonField(this.getView(), attFileAuth, rowIndex);
                    }
                }
            }
        }
    }

    /**
     * 批量新增
     *
     * @param args BeforeDoOperationEventArgs
     */
    private void showBatchForm(BeforeDoOperationEventArgs args) {
        // Cancelling stops the platform from running addbatch itself. The callback key given to
        // the modal matches the REVISION_CALLBACK_KEY branch in closedCallBack.
        args.setCancel(true);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_revisiontrimbatch");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "REVISION_CALLBACK_KEY"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change is read, so a single row index is handled per event.
        ChangeData changeData = changeSet[0];
        int rowIndex = changeData.getRowIndex();
        String name = args.getProperty().getName();
        // 调整项目
        if ("item".equals(name)) {
            //根据选择的项目带出项目的单位
            RevisionService.setUnit(this.getView(), "item", rowIndex);
            // The unit is set first, then the same row check used for date edits runs.
            RevisionService.checkAndNoticeAfterChange(this.getView(), rowIndex, tip.loadKDString());
        }
        // 调整日明细开始日期
        else if ("startdate".equals(name)) {
            RevisionService.checkAndNoticeAfterChange(this.getView(), rowIndex, tip.loadKDString());
        }
        // 调整日明细结束日期
        else if ("enddate".equals(name)) {
            RevisionService.checkAndNoticeAfterChange(this.getView(), rowIndex, tip.loadKDString());
        }
        // 人员修改
        else if ("attfileauth".equals(name)) {
            //人员的NEW值
            DynamicObject attFileDy = (DynamicObject) changeData.getNewValue();
            // A cleared person gives null, and then the row's other person fields are not
            // refreshed.
            if (attFileDy == null) {
                return;
            }
            //人员ID
            Long attFileId = (Long) attFileDy.getPkValue();
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));
            if (!CollectionUtils.isEmpty(attFileAuthList)) {
                // Uses the same lookup as the single-select branch in closedCallBack, but without
                // checkAndNoticeByEntryRow, so a value changed directly in the field is refreshed
                // without that check.
                RevisionService.refreshPersonField(this.getView(), attFileAuthList.get(0), rowIndex);
            }
        }
    }

}
