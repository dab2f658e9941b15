/*
 * Backs the batch move dialog, which fills a grid of move rows before handing them back to its
 * caller. Four lookups are filtered here: two header fields (bitem, bbemoveitem) and two row
 * fields (item, bemoveitem). Each is filtered by its date range, and the target item is also
 * filtered by the source item's unit. "addperson" opens a person picker limited by the header
 * start date. The picked files are checked by RevisionService.batchCheck, then either added
 * straight to the grid or shown first in a result popup whose close re-adds the passing rows.
 * btnok validates the grid, returns it to the parent view and closes.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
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
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtte.business.revision.RevisionService;
import kd.wtc.wtte.common.enums.RevisionEnum;
import kd.wtc.wtte.common.model.RevisionGenResult;
import kd.wtc.wtte.common.model.attcard.RevisionGen;

public class RevisionMoveBatchEdit extends HRDataBaseEdit implements BeforeF7SelectListener, ICustomForm {
    /**
     * Operation label passed to the RevisionService checks, which use it in the messages they
     * show.
     */
    private MultiLangEnumBridge tip = new MultiLangEnumBridge("转移", "RevisionService3", "wtc-wtte-formplugin");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering btnok routes the confirm button to click(). Each of the four lookup controls
        // registers this plugin, so beforeF7Select sees all of them.
        this.addClickListeners(new String[]{"btnok"});

        BasedataEdit item = this.getView().getControl("item");
        item.addBeforeF7SelectListener(this);
        BasedataEdit bemoveitem = this.getView().getControl("bemoveitem");
        bemoveitem.addBeforeF7SelectListener(this);

        BasedataEdit bitem = this.getView().getControl("bitem");
        bitem.addBeforeF7SelectListener(this);
        BasedataEdit bbemoveitem = this.getView().getControl("bbemoveitem");
        bbemoveitem.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Row fields take their dates from the row the lookup was opened on. Header fields take
        // bstartdate and benddate from the form head, and only after checkDateBatchPage accepts
        // them.
        String name = evt.getProperty().getName();
        if ("item".equals(name)) {
            int rowIndex = evt.getRow();
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
            DynamicObject currRow = entry.get(rowIndex);
            Date startDate = currRow.getDate("startdate");
            Date endDate = currRow.getDate("enddate");
            RevisionService.setItemFilter(evt, startDate, endDate);
        } else if ("bemoveitem".equals(name)) {
            int rowIndex = evt.getRow();
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
            DynamicObject currRow = entry.get(rowIndex);
            Date startDate = currRow.getDate("startdate");
            Date endDate = currRow.getDate("enddate");
            // The target item's choices are narrowed by the source item's unit, so without a
            // source item the lookup is cancelled with a tip instead of opening unfiltered.
            DynamicObject item = currRow.getDynamicObject("item");
            if (item == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先先录入“转移项目”。", "OtApplyBillValidator04", "wtc-wtte-formplugin"));
                evt.setCancel(true);
                return;
            }
            String unit = item.getString("unit");
            RevisionService.setMoveItemFilter(evt, startDate, endDate, unit);
        } else if ("bitem".equals(name)) {
            // If checkDateBatchPage returns false, the lookup is cancelled, so no header item can
            // be chosen until the header dates pass that check.
            boolean flag = RevisionService.checkDateBatchPage(getView(), tip.loadKDString());
            if (flag) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                Date endDate = this.getModel().getDataEntity().getDate("benddate");
                RevisionService.setItemFilter(evt, startDate, endDate);
            } else {
                evt.setCancel(true);
            }
        } else if ("bbemoveitem".equals(name)) {
            boolean flag = RevisionService.checkDateBatchPage(getView(), tip.loadKDString());
            if (flag) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                Date endDate = this.getModel().getDataEntity().getDate("benddate");
                DynamicObject item = this.getModel().getDataEntity().getDynamicObject("bitem");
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
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // Only "addperson" is handled here, and the operation itself is never cancelled. The
        // picker opens only when checkBatchMoveField and checkBeItem both return true; checkBeItem
        // is not called if the first check fails.
        String operateKey = operate.getOperateKey();
        if ("addperson".equals(operateKey)) {
            boolean flag = RevisionService.checkBatchMoveField(getView());
            if (flag && RevisionService.checkBeItem(getView())) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                // Only files whose bsed is on or before the header start date are offered. A file
                // with bsed after bstartdate is left out of the picker.
                QFilter qFilter = new QFilter("bsed", "<=" , startDate);
                // The "addperson" action id is what routes the picker's result back into
                // closedCallBack below.
                AttFileF7Utils.openAttFileAuthCommon(true, this.getView(), this.getClass(), new QFilter[]{qFilter}, null, "addperson", null, null, null);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if ("addperson".equals(actionId)) {
            RevisionGenResult revisionGenResult = new RevisionGenResult();
            // When the picker returns nothing, batchCheck is skipped and the newly built result
            // object is used as is.
            if (returnData != null) {
                List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
                //校验
                revisionGenResult = RevisionService.batchCheck(tip.loadKDString(), attFileAuthList, this.getView(), RevisionEnum.MOVE);
            }
            // The popup total counts failing and passing persons together. For example, 2 failing
            // plus 5 passing gives allNum 7, and the popup reports all 7.
            int allNum = revisionGenResult.getErrMsgList().size() + revisionGenResult.getOkList().size();
            if (allNum > 0) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("okList", revisionGenResult.getOkList());
                // 开启弹窗
                this.showCustomForm(this, this.getView(), map, revisionGenResult.getErrMsgList(), allNum, "batchGen");
            }
            // Rows are added here only when nothing failed and something passed. If any person
            // failed, the passing rows wait until the popup closes under "batchGen".
            if (CollectionUtils.isEmpty(revisionGenResult.getErrMsgList()) && !CollectionUtils.isEmpty(revisionGenResult.getOkList())) {
                RevisionService.batchPageAddRows(getView(), revisionGenResult.getOkList(), RevisionEnum.MOVE);
            }
        } else if ("batchGen".equals(actionId)) {
            // The interface's own close handling runs first, before the passing rows are read back
            // from the popup's return data.
            this.closedCallBack(this.getView(), closedCallBackEvent);
            // 弹窗逻辑
            Map<String, Object> returnResult = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnResult != null) {
                // The okList stored in the map before opening the popup comes back inside
                // customParam as a JSON array. Each entry is therefore converted back into a
                // RevisionGen before the rows are added.
                JSONArray jsonArray = ((JSONObject) returnResult.get("customParam")).getJSONArray("okList");
                List<RevisionGen> okList = Lists.newArrayListWithExpectedSize(jsonArray.size());
                for (Object obj : jsonArray) {
                    JSONObject json = (JSONObject) obj;
                    RevisionGen revisionGen = json.toJavaObject(RevisionGen.class);
                    okList.add(revisionGen);
                }
                RevisionService.batchPageAddRows(getView(), okList, RevisionEnum.MOVE);
            }
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // checkRowNumbers is given the grid's row count. If it passes, each row goes through
            // checkItemVersion, and the first failing row ends the method, so nothing is returned
            // and the dialog stays open.
            boolean rowFlag = RevisionService.checkRowNumbers(this.getView(), entryEntity.size());
            if (rowFlag) {
                for (DynamicObject currRow : entryEntity) {
                    boolean flag = RevisionService.checkItemVersion(getView(), tip.loadKDString(), currRow);
                    if (!flag) {
                        return;
                    }
                }
                // The whole entry collection goes to the parent view, and the dialog closes only
                // after every row has passed.
                this.getView().returnDataToParent(entryEntity);
                this.getView().close();
            }
        }
    }

    @Override
    public int okOperate(Map<String, Object> map, ClosedCallBackEvent event) {
        // The passing count is read as the size of okList, cast to JSONArray. For example, 5
        // passing entries give 5.
        JSONArray okList = (JSONArray) map.get("okList");
        return okList.size();
    }

    @Override
    public int allNumOperate(Map<String, Object> customParam, ClosedCallBackEvent event) {
        // Returns 0 for every call, whatever the custom parameters.
        return 0;
    }

    @Override
    public String operateName(String operateKey) {
        // Supplies no operation name for any key.
        return null;
    }

    @Override
    public String msg(String operateKey, int size, boolean isSingle) {
        // Builds the message from two resource strings around the count. For example, size 3 gives
        // msg1 + "3" + msg2; operateKey and isSingle are not used.
        String msg1 = ResManager.loadKDString("新增", "AttFileService_17", "wtc-wtte-formplugin");
        String msg2 = ResManager.loadKDString("条记录。", "AttFileService_18", "wtc-wtte-formplugin");
        return msg1 + size + msg2;
    }
}
