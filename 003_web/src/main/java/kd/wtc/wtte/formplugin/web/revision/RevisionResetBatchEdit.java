/*
 * Form plugin for a batch reset page with a header date range (bstartdate, benddate), a header
 * item (bitem) and an entry grid of rows, each with its own start date, end date and item. The
 * "addperson" operation checks the header fields and opens an AttFileAuth picker. Its selection
 * comes back to closedCallBack, which runs RevisionService.batchCheck with RevisionEnum.RESET,
 * shows the outcome in a result form under action "batchGen", and adds rows only when nothing
 * failed. The btnok click checks the row count and each row's item version, then returns the grid
 * to the parent view and closes. The ICustomForm overrides supply the success count and message
 * text for the result form.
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
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtte.business.revision.RevisionService;
import kd.wtc.wtte.common.enums.RevisionEnum;
import kd.wtc.wtte.common.model.RevisionGenResult;

public class RevisionResetBatchEdit extends HRDataBaseEdit implements BeforeF7SelectListener, ICustomForm {

    /**
     * Localized operation word passed to the RevisionService checks and to batchCheck;
     * loadKDString is called at each use rather than once.
     */
    private final MultiLangEnumBridge tip = new MultiLangEnumBridge("重置", "RevisionService3", "wtc-wtte-formplugin");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration click() never receives btnok.
        addClickListeners("btnok");
        BasedataEdit item = this.getView().getControl("item");
        // Both the row item and the header item pickers route through beforeF7Select so their
        // lists can be filtered by date.
        item.addBeforeF7SelectListener(this);
        BasedataEdit bitem = this.getView().getControl("bitem");
        bitem.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("bitem".equals(name)) {
            // The header item picker opens only if the header date range passes
            // checkDateBatchPage; otherwise the event is cancelled and no list is shown.
            if(RevisionService.checkDateBatchPage(this.getView(), tip.loadKDString())) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                Date endDate = this.getModel().getDataEntity().getDate("benddate");
                RevisionService.setItemFilter(evt, startDate, endDate);
            }else {
                evt.setCancel(true);
            }
        } else if ("item".equals(name)) {
            // A row item picker is filtered by that row's own dates, with no prior date check
            // here.
            int rowIndex = evt.getRow();
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
            DynamicObject currRow = entry.get(rowIndex);
            Date startDate = currRow.getDate("startdate");
            Date endDate = currRow.getDate("enddate");
            RevisionService.setItemFilter(evt, startDate, endDate);
        } else if ("attfileauth".equals(name)) {
            int rowIndex = evt.getRow();
            // Stores the clicked row index in the view through RevisionService for use after the
            // picker returns.
            RevisionService.cacheRowIndex(this.getView(), rowIndex);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("addperson".equals(operateKey)) {
            boolean flag = RevisionService.checkBatchFieldReset(this.getView());
            if (flag) {
                Date startDate = this.getModel().getDataEntity().getDate("bstartdate");
                // Restricts the picker to records whose bsed is on or before the header start
                // date.
                QFilter qFilter = new QFilter("bsed", "<=", startDate);
                // The action id "addperson" is what closedCallBack matches when the picker closes.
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
            // Starts from a fresh result, so a picker closed with no data runs no batchCheck.
            RevisionGenResult revisionGenResult = new RevisionGenResult();
            if (returnData != null) {
                List<AttFileAuth> attFileAuthList = RevisionService.getAttFileAuths(returnData);
                revisionGenResult = RevisionService.batchCheck(tip.loadKDString(), attFileAuthList, this.getView(), RevisionEnum.RESET);
            }
            // Total shown in the result form, e.g. 2 errors plus 5 successes gives 7.
            int allNum = revisionGenResult.getErrMsgList().size() + revisionGenResult.getOkList().size();
            if (allNum > 0) {
                // Only the success list travels in the map; okOperate reads it back under the same
                // "okList" key.
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("okList", revisionGenResult.getOkList());
                // The "batchGen" action id routes the result form's close to the branch below.
                showCustomForm(this, getView(), map, revisionGenResult.getErrMsgList(), allNum, "batchGen");
            }
            // 只有不报错的数据才会进入分录
            if(CollectionUtils.isEmpty(revisionGenResult.getErrMsgList()) && !CollectionUtils.isEmpty(revisionGenResult.getOkList())) {
                // All or nothing: with 5 successes and 1 error, no rows are added.
                RevisionService.batchPageAddRows(this.getView(), revisionGenResult.getOkList(), RevisionEnum.RESET);
            }
        } else if ("batchGen".equals(actionId)) {
            // The ICustomForm callback runs first, then RevisionService.rebuildRow with the reset
            // type.
            closedCallBack(this.getView(), closedCallBackEvent);
            RevisionService.rebuildRow(closedCallBackEvent, RevisionEnum.RESET,this.getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Every row must pass checkItemVersion; the first failure returns without sending data
            // or closing.
            if (RevisionService.checkRowNumbers(this.getView(), entryEntity.size())){
                for (DynamicObject currRow : entryEntity) {
                    if (!RevisionService.checkItemVersion(this.getView(), tip.loadKDString(), currRow)) {
                        return;
                    }
                }
                // Sends the whole entry collection to the parent view before closing this page.
                this.getView().returnDataToParent(entryEntity);
                this.getView().close();
            }
        }
    }

    @Override
    public int okOperate(Map<String, Object> map, ClosedCallBackEvent event) {
        // The success count is the size of the "okList" entry, which is cast to JSONArray, so the
        // map must hold that type.
        JSONArray okList = (JSONArray) map.get("okList");
        return okList.size();
    }

    @Override
    public int allNumOperate(Map<String, Object> map, ClosedCallBackEvent event) {
        // Always reports 0.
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
        String msg1 = ResManager.loadKDString("新增", "AttFileService_17", "wtc-wtte-formplugin");
        // Builds e.g. "新增5条记录。" for a size of 5.
        String msg2 = ResManager.loadKDString("条记录。", "AttFileService_18", "wtc-wtte-formplugin");
        return msg1 + size + msg2;
    }

}
