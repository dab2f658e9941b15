/*
 * List plugin for exception records. It sorts and filters the grid, swaps in ExRecordProvider for
 * the data, pins the person and process columns, and drives confirmation and navigation.
 * Confirmation takes two steps: afterDoOperation on exconfirm validates the selected rows and
 * shows a Yes/No prompt whose listener carries the callback id exconfirm. confirmCallBack then
 * checks the user's permission and writes the confirm fields. Hyperlink clicks reload the clicked
 * record by primary key and open a new application form, the shift, or the employee view.
 * getOperationValue and setOperations resolve which operation code each operation column holds.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.common.constants.ExRecordConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * <h3> 异常记录列表 </h3>
 */
public class ExRecordList extends HRDataBaseList implements ExRecordConstants {

    /**
     * Shared by every plugin instance; it reads and writes exception records by id.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtte_exrecord");

    /**
     * Reads process definitions by boid and current version to find the operations a record
     * offers.
     */
    private static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = new HRBaseServiceHelper("wtp_exprocess");

    private static final String SORT = "recorddate desc";

    /**
     * Toolbar item key registered for click events alongside exconfirm.
     */
    private static String SEND_MSG = "sendmsg";

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        event.setOrderBy(SORT);
        // This is appended after the parent's filters, so rows whose attitemvid is 0 never appear,
        // whatever the user filters on.
        event.getQFilters().add(new QFilter("attitemvid", "!=", 0L));
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addItemClickListeners("exconfirm");
        this.addItemClickListeners(SEND_MSG);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The parent runs first and its provider is then replaced, so ExRecordProvider supplies
        // the rows.
        args.setListDataProvider(new ExRecordProvider());
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The parent builds its columns first and the fixed flags are set afterwards, the opposite
        // order to ExRecordHisList.
        super.beforeCreateListColumns(args);
        List<IListColumn> list = args.getListColumns();
        for (IListColumn listColumn : list) {
            String key = listColumn.getListFieldKey();
            if (HRStringUtils.equalsIgnoreCase("personid.name", key)
                    || HRStringUtils.equalsIgnoreCase("personid.number", key)
                    || HRStringUtils.equalsIgnoreCase("exprocess", key)) {
                listColumn.setFixed(true);
            }
        }
        args.setListColumns(list);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Ids come from the rows selected when the dialog closes. They are gathered before the
        // callback id is checked, for any callback.
        ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
        List<Long> ids = new ArrayList<>(list.size());
        for (ListSelectedRow row : list) {
            ids.add((Long)row.getPrimaryKeyValue());
        }

        if (StringUtils.equals(messageBoxClosedEvent.getCallBackId(), "exconfirm")) {
            if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                boolean havePerm = false;
                // Permission is read from the operation's metadata. If the operation or its
                // permission entry is missing, havePerm stays false and the user sees the error
                // instead of an update.
                Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate("wtte_exrecord", "exconfirm");
                if( dataEntityOperate != null && dataEntityOperate.get("permission") != null){
                    havePerm =  PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),"wtam","wtte_exrecord",
                            String.valueOf( dataEntityOperate.get("permission")) );
                }
                if (!havePerm) {
                    getView().showErrorNotification(ResManager.loadKDString("无“异常记录”的“异常确认”权限，请联系管理员。",
                        "ExRecordList_4","wtc-wtte-formplugin"));
                    return;
                }
                // Full records are loaded here, unlike the two-field query in afterDoOperation,
                // because they are written back.
                DynamicObject[] records = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
                Long userId = RequestContext.get().getCurrUserId();
                for (DynamicObject dynamicObject : records) {
                    // Only rows still at status 0 change to 1 and take the current user and time.
                    // Rows already at 1 keep their confirmer and time but are still passed to
                    // update.
                    if (StringUtils.equals(dynamicObject.getString("confirmstatus"), "0")) {
                        dynamicObject.set("confirmstatus", "1");
                        dynamicObject.set("confirmpeople", userId);
                        dynamicObject.set("confirmtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
                    }
                }
                SERVICE_HELPER.update(records);
                getView().showSuccessNotification(ResManager.loadKDString("异常确认成功。",
                    "ExRecordList_3","wtc-wtte-formplugin"));
                ((IListView)this.getView()).refresh();
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        final BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        final Long rowId = (Long)hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // The record is loaded for every link click. A row deleted since the list was shown yields
        // null, which each branch below checks before use.
        DynamicObject exRecord = SERVICE_HELPER.queryOne(rowId);
        BillShowParameter billShowParameter = new BillShowParameter();
        // Any field whose key starts with operation, in any case, takes this branch, which creates
        // a new application bill rather than opening an existing one.
        if (StringUtils.startsWithIgnoreCase(fieldName,"operation")) {
            args.setCancel(true);
            if (Objects.isNull(exRecord)) {
                return;
            }
            String operationValue = getOperationValue(exRecord,fieldName);
            // An empty slot (the process lists fewer operations) opens nothing.
            if (Objects.isNull(operationValue)) {
                return;
            }
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            String formName = null;
            Object personParam = exRecord.getDynamicObject("personid").getPkValue();
            billShowParameter.setCustomParam("personid",personParam);
            // 1020_S maps to wtabm_vaapply, 1010_S to wtom_overtimeapplybill, 1030_S to
            // wtam_busitripbill and 1050_S to wtpm_supsignpc. Any other code leaves formName null.
            switch (operationValue) {
                case "1020_S":
                    formName = "wtabm_vaapply";
                    break;
                case "1010_S":
                    formName = "wtom_overtimeapplybill";
                    break;
                case "1030_S":
                    formName = "wtam_busitripbill";
                    break;
                case "1050_S":
                    formName = "wtpm_supsignpc";
                    break;
                default:
                    break;
            }
            billShowParameter.setFormId(formName);
            // ADDNEW opens the form to create a bill, not to view one; the record supplies only
            // the personid parameter.
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            getView().showForm(billShowParameter);
        }

        if (StringUtils.equals(fieldName, "shiftvid_name")) {
            args.setCancel(true);
            if (Objects.isNull(exRecord)) {
                return;
            }
            billShowParameter.setPkId(exRecord.get("shiftvid_id"));
            billShowParameter.setFormId("wtbd_shift");
            // Unlike the history list, this branch also sets app id wtp and a page id.
            billShowParameter.setAppId("wtp");
            billShowParameter.setStatus(OperationStatus.VIEW);
            // The page id is this list's page id plus the shift id. For example, page P and shift
            // 42 give P-42, so the same shift opened from this list always gets the same id.
            String pageId = getView().getPageId() + "-" + exRecord.get("shiftvid_id");
            billShowParameter.setPageId(pageId);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(billShowParameter);
        }

        // 单击员工信息超链接
        if (StringUtils.equals(fieldName, "personid_name")) {
            args.setCancel(true);
            if (Objects.isNull(exRecord)) {
                return;
            }
            ExRecordService.showAttfile(this,fieldName,exRecord,getView());
        }
    }

    /**
     * Returns the operation code behind the given column for a record, or null when that slot is
     * empty or fieldName is not one of the four keys.
     */
    private String getOperationValue(DynamicObject exRecord,String fieldName) {
        Long exProcessId = exRecord.getLong("exprocessid_id");
        long itemId = exRecord.getLong("attitemid.id");
        long attributeId = exRecord.getLong("exattributeid.id");
        // These two entries are defaults that survive only when no current process version exists.
        // In that case operationone gives 1020_S, operationtwo gives 1050_S, and operationthree or
        // operationfour give null.
        Map<String,String> map = new HashMap<>(NUMBER_OF_INITSIZE_FOUR);
        map.put("operationone","1020_S");
        map.put("operationtwo","1050_S");
        QFilter qFilterId = new QFilter("boid", "=", exProcessId);
        QFilter qFilterVersion = new QFilter("iscurrentversion", "=", true);
        QFilter[] qs = new QFilter[] {qFilterId, qFilterVersion};
        // Only the current version is kept, and if several match, only the first is read.
        DynamicObject[] processList = PROCESS_SERVICE_HELPER.loadDynamicObjectArray(qs);
        if (processList.length > 0) {
            DynamicObjectCollection entry = processList[0].getDynamicObjectCollection("entryentity");
            // ExRecordService picks the operations from the process entries, given the record's
            // item and attribute ids.
            List<String> operationList = ExRecordService.getRecordOperations(entry, itemId, attributeId);
            // A null list counts as zero instead of failing on size().
            int count = CollectionUtils.isEmpty(operationList) ? 0 : operationList.size();
            setOperations(count,map,operationList);
        }
        return map.get(fieldName);
    }

    /**
     * Overwrites all four slots, including the two defaults. Each slot takes the list element at
     * its index constant when the list is longer than that index, otherwise null, so a short list
     * leaves the trailing slots empty.
     */
    private void setOperations(int count,Map<String,String> map,List<String> operationList) {
        map.put("operationone", count > NUMBER_OF_INDEX_ZERO ? operationList.get(NUMBER_OF_INDEX_ZERO) : null);
        map.put("operationtwo",count > NUMBER_OF_INDEX_ONE ? operationList.get(NUMBER_OF_INDEX_ONE) : null);
        map.put("operationthree",count > NUMBER_OF_INDEX_TWO? operationList.get(NUMBER_OF_INDEX_TWO) : null);
        map.put("operationfour",count > NUMBER_OF_INDEX_THREE ? operationList.get(NUMBER_OF_INDEX_THREE) : null);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals(operateKey, "exconfirm")) {
            ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
            // With nothing selected, the operation ends silently, without a prompt.
            if(CollectionUtils.isEmpty(list)){
                return;
            }
            List<Long> ids = new ArrayList<>(list.size());
            for (ListSelectedRow row : list) {
                ids.add((Long)row.getPrimaryKeyValue());
            }
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("exconfirm", this);
            boolean isConfirmed = false;
            // 结果项目为空的记录不能确认
            DynamicObject[] recordDatas = SERVICE_HELPER.query("confirmstatus,attitemid",
                    new QFilter[] {new QFilter("id", "in", ids)});
            List<DynamicObject> recordDataList = Arrays.asList(recordDatas);
            // A single row without attitemid blocks the whole selection. This check runs before
            // the confirmed-status check.
            List<DynamicObject> recordsWithoutItem = recordDataList.stream().filter(dyn -> dyn.get("attitemid") == null)
                    .collect(Collectors.toList());
            if (recordsWithoutItem.size() > 0) {
                String message = ResManager.loadKDString("选择的记录中包含结果项目为空的数据，请选择结果项目不为空的记录进行操作。",
                    "ExRecordList_0","wtc-wtte-formplugin");
                // OK-only prompts carry no callback listener, so the flow ends here and nothing is
                // saved.
                getView().showConfirm(message, MessageBoxOptions.OK);
                return;
            }
            // Any row already at status 1 blocks the batch, even though confirmCallBack would skip
            // such rows.
            List<DynamicObject> confirmedRecords = recordDataList.stream().filter((dyn) -> {
                return HRStringUtils.equals(dyn.getString("confirmstatus"), "1");
            }).collect(Collectors.toList());
            if (confirmedRecords.size() > 0) {
                isConfirmed = true;
            }
            if (!isConfirmed) {
                String message = ResManager.loadKDString("确定要将选中的未确认的记录进行确认操作吗?",
                    "ExRecordList_1","wtc-wtte-formplugin");
                // The Yes/No answer returns through confirmCallBack with id exconfirm, where the
                // permission check and the save happen.
                getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);
            } else {
                String message = ResManager.loadKDString("选择的记录中包含已确认的数据，请选择未确认的记录进行操作。",
                    "ExRecordList_2","wtc-wtte-formplugin");
                getView().showConfirm(message, MessageBoxOptions.OK);
            }
        }

        // Opens the history list in a new main tab through the generic bos_list form, with no
        // filter tied to the selected rows.
        if (StringUtils.equals(operateKey, "exhis")) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId("wtte_exrecordhis");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(listShowParameter);
        }
    }
}
