/*
 * Form plugin for a batch adjustment page, the counterpart of the reset batch page, using
 * RevisionEnum.TRIM and the localized word "调整" in its checks. The header carries a date range and
 * item (bstartdate, benddate, bitem), and the entry grid carries per-row dates and items.
 * "addperson" validates the header with checkBatchField and opens an AttFileAuth picker filtered
 * on bsed. The selection is checked by batchCheck and summarized in a "batchGen" result form, and
 * rows are added only when no record failed. btnok verifies the row count and each row's item
 * version, then returns the grid to the parent view and closes.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.ICustomForm;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtte.business.revision.RevisionService;
import kd.wtc.wtte.common.enums.RevisionEnum;
import kd.wtc.wtte.common.model.RevisionGenResult;

public class RevisionTrimBatchEdit extends HRDataBaseEdit implements BeforeF7SelectListener, ICustomForm {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Needed for click() to receive btnok.
        addClickListeners("btnok");
        BasedataEdit bitem = this.getView().getControl("bitem");
        // The header and row item pickers both pass through beforeF7Select for date filtering.
        bitem.addBeforeF7SelectListener(this);
        BasedataEdit item = this.getView().getControl("item");
        item.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("bitem".equals(name)) {
            // The operation word is loaded at each use under key RevisionTrimBatchEdit_0.
            String tip = ResManager.loadKDString("调整", "RevisionTrimBatchEdit_0", "wtc-wtte-formplugin");
            // The header item picker opens only after the header dates pass checkDateBatchPage;
            // otherwise it is cancelled.
            if(RevisionService.checkDateBatchPage(this.getView(), tip)) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                Date endDate = this.getModel().getDataEntity().getDate("benddate");
                RevisionService.setItemFilter(evt, startDate, endDate);
            }else {
                evt.setCancel(true);
            }
        } else if ("item".equals(name)) {
            // A row item picker uses the dates of the clicked row without a prior check.
            int rowIndex = evt.getRow();
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
            DynamicObject currRow = entry.get(rowIndex);
            Date startDate = currRow.getDate("startdate");
            Date endDate = currRow.getDate("enddate");
            RevisionService.setItemFilter(evt, startDate, endDate);
        } else if ("attfileauth".equals(name)) {
            int rowIndex = evt.getRow();
            // Stores the row index in the view through RevisionService for use after the picker
            // returns.
            RevisionService.cacheRowIndex(this.getView(), rowIndex);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("addperson".equals(operateKey)) {
            // Header validation uses checkBatchField here, not the reset variant.
            boolean flag = RevisionService.checkBatchField(this.getView());
            if (flag) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                // Only records whose bsed falls on or before the header start date are offered.
                QFilter qFilter = new QFilter("bsed", "<=", startDate);
                AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, this.getView(), this.getClass(), new QFilter[]{qFilter},
                        null, "addperson", null, null, null);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if ("addperson".equals(actionId)) {
            // A fresh result means no check runs when the picker returns nothing.
            RevisionGenResult revisionGenResult = new RevisionGenResult();
            if (returnData != null) {
                List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
                String tip = ResManager.loadKDString("调整", "RevisionTrimBatchEdit_0", "wtc-wtte-formplugin");
                revisionGenResult = RevisionService.batchCheck(tip, attFileAuthList, this.getView(), RevisionEnum.TRIM);
            }
            // Errors and successes are summed, e.g. 1 error and 4 successes shows a total of 5.
            int allNum = revisionGenResult.getErrMsgList().size() + revisionGenResult.getOkList().size();
            if (allNum > 0) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("okList", revisionGenResult.getOkList());
                // Its close comes back under "batchGen"; the map's "okList" is read again by
                // okOperate.
                showCustomForm(this, getView(), map, revisionGenResult.getErrMsgList(), allNum, "batchGen");
            }
            // 只有不报错的数据才会进入分录
            if(CollectionUtils.isEmpty(revisionGenResult.getErrMsgList()) && !CollectionUtils.isEmpty(revisionGenResult.getOkList())) {
                // Rows are added only when every record passed: 4 successes with no errors adds 4,
                // but with 1 error it adds none.
                RevisionService.batchPageAddRows(this.getView(), revisionGenResult.getOkList(), RevisionEnum.TRIM);
            }
        } else if ("batchGen".equals(actionId)) {
            closedCallBack(this.getView(), closedCallBackEvent);
            // After the ICustomForm callback, rows are rebuilt with the trim type.
            RevisionService.rebuildRow(closedCallBackEvent, RevisionEnum.TRIM,this.getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Each row must pass checkItemVersion; one failure stops the loop and leaves the page
            // open.
            if (RevisionService.checkRowNumbers(this.getView(), entryEntity.size())){
                for (DynamicObject currRow : entryEntity) {
                    // The same localized word is reloaded on every iteration.
                    String tip = ResManager.loadKDString("调整", "RevisionTrimBatchEdit_0", "wtc-wtte-formplugin");
                    if (!RevisionService.checkItemVersion(this.getView(),tip, currRow)) {
                        return;
                    }
                }
                // The whole grid goes back to the parent view, then this page closes.
                this.getView().returnDataToParent(entryEntity);
                this.getView().close();
            }
        }
    }

    @Override
    public int okOperate(Map<String, Object> map, ClosedCallBackEvent event) {
        // The success count is the size of the "okList" entry, cast to JSONArray.
        JSONArray okList = (JSONArray) map.get("okList");
        return okList.size();
    }

    @Override
    public int allNumOperate(Map<String, Object> map, ClosedCallBackEvent event) {
        // Always 0.
        return 0;
    }

    @Override
    public String operateName(String operateKey) {
        // Always null.
        return null;
    }

    @Override
    public String msg(String operateKey, int size, boolean isSingle) {
        // 新增X条记录
        String msg1 = ResManager.loadKDString("新增", "RevisionTrimBatchEdit_1", "wtc-wtte-formplugin");
        // Joins the two strings around the count, e.g. "新增3条记录。" for a size of 3.
        String msg2 = ResManager.loadKDString("条记录。", "RevisionTrimBatchEdit_2", "wtc-wtte-formplugin");
        return msg1 + size + msg2;
    }

}
