/*
 * Serves as the shared base for the two attendance report lists: the daily details list (form id
 * "wtte_dailydetailslist") and the period total list ("wtte_attperiodtotallist"). On new data it
 * rebuilds the filter grid from a query entity. Before each query it loads the chosen display
 * scheme and turns it into an ordered map of column definitions that goes out as the query's
 * custom parameter. After rows load, processRowData caches the selectParam fields as JSON in the
 * page cache, and getSelectedRows reads them back by the grid's selected row indexes. Subclasses
 * fill in the empty hooks (selectParam, the auth filters, the F7 date scope, hyperLinkClick).
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;

/**
 * Listens to hyperlink clicks on the report list and to F7 opens on five basedata fields. Both
 * kinds of listener are registered in registerListener.
 */
public class RecordReportBaseFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {
    public static Log logger = LogFactory.getLog(RecordReportBaseFormPlugin.class);
    /**
     * Keys of the filter-column maps returned by EntityTypeUtil.getFilterColumns. The field name
     * is matched against query select aliases, and the caption is overwritten with the alias's
     * display name.
     */
    private static final String COMMON_FIELDNAME = "fieldName";
    private static final String COMMON_FIELDCAPTION = "fieldCaption";
    protected static final String KEY_TOOLBARAP = "toolbarap";
    protected static final String KEY_REPORT = "reportlistap";
    protected static final String KEY_FILTERGRIDAP = "filtergridap";
    /**
     * Pattern used for two things: the log timestamps in showFormAttfileinfo and the date format
     * of the JSON written by processRowData.
     */
    private static final String DATEFORMATE = "yyyy-MM-dd HH:mm";
    public SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMATE);

    /**
     * Page-cache key shared by processRowData, which writes to it, and getSelectedRows, which
     * reads it. Each write replaces the whole list.
     */
    private static final String DATA_CACHELIST = "dataList";

    public static final String KEY_FROZEN = "frozen";
    public static final String KEY_LOCK = "lock";


    /**
     * Hook listing the row fields to cache per refreshed row. With this default empty list, every
     * cached row map is empty.
     */
    public List<String> selectParam(){
        return Collections.emptyList();
    }

    @Override
    public void registerListener(EventObject e){
        this.addItemClickListeners(KEY_TOOLBARAP);
        // The button is hidden only when the parameter is exactly Boolean.FALSE. A null result
        // leaves it visible.
        if(Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())){
            getView().setVisible(Boolean.FALSE,"frozenbutton");
        }
        // Clicks on hyperlink cells reach hyperLinkClick, which is empty here.
        ReportList reportList = (ReportList) this.getView().getControl(KEY_REPORT);
        reportList.addHyperClickListener(this);
        // Each of these five basedata fields routes its F7 open through beforeF7Select, which
        // branches on the property name.
        BasedataEdit showPlan = this.getView().getControl("con_showplan");
        showPlan.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = this.getView().getControl("attperinf");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getView().getControl("con_adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
    }

    /**
     * Returns the filter item's value cast to a DynamicObjectCollection, or a new empty collection
     * when the item is absent or its value is null. That way callers can iterate the result
     * without null checks. A present value must be a DynamicObjectCollection or the cast fails.
     */
    public DynamicObjectCollection filterDyCollection(FilterInfo filterInfo, String key){
        DynamicObjectCollection res = new DynamicObjectCollection();
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if(filterItemInfo != null && filterItemInfo.getValue() != null){
            res = (DynamicObjectCollection)filterItemInfo.getValue();
        }
        return res;
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // Each list form gets its own query entity and entity number for the filter grid. Any
        // other form id leaves the grid as loaded.
        if("wtte_dailydetailslist".equals(this.getView().getFormShowParameter().getFormId())){
            initFilterCondition("wtte_attrecord_query", "wtdtd_attrecord");
        } else if("wtte_attperiodtotallist".equals(this.getView().getFormShowParameter().getFormId())){
            initFilterCondition("wtte_attrecordsum_query", "wtctd_attperiodtotal");
        }
    }

    /**
     * 更新FilterGrid生成过滤条件过滤栏
     * @param queryEntityNumber QueryEntityType标识
     * @param entityNumber QueryEntityType对应的EntityType标识
     */
    private void initFilterCondition(String queryEntityNumber, String entityNumber){
        // Clears any existing filter rows and then offers only those filter columns whose field
        // name is also a select-field alias of the query entity. The captions shown are taken from
        // the select fields' display names.
        IReportView view = getView();
        FilterGrid filterGrid = view.getControl(KEY_FILTERGRIDAP);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();

        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        QueryEntityType queryEntityType = EntityMetadataCache.getDataEntityType(queryEntityNumber);

        // 查询过滤条件
        List<Map<String,Object>> filterColumns = entityTypeUtil.getFilterColumns(queryEntityType);
        // 查询字段
        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        // The LinkedHashMap keeps the select-field order, so the resulting filter list follows
        // select order rather than filterColumns order. Example: aliases [b, a] with filter
        // columns [a, b, c] give [b, a], and c is dropped.
        Map<String,String> fieldMaps = new LinkedHashMap<>(selectFields.size());

        for(QuerySelectField querySelectField : selectFields){
            fieldMaps.put(querySelectField.getAlias(), querySelectField.getDisplayName());
        }

        List<Map<String,Object>> filterList = new LinkedList<>();
        // 过滤查询字段
        for(String alias : fieldMaps.keySet()){
            for(Map<String,Object> map : filterColumns){
                String fieldName = (String)map.get(COMMON_FIELDNAME);
                if(alias.equals(fieldName)){
                    // Mutates the filter-column map in place before collecting it.
                    map.put(COMMON_FIELDCAPTION, fieldMaps.get(fieldName));
                    filterList.add(map);
                }
            }
        }
        // 添加到筛选表格
        filterGrid.setFilterColumns(filterList);
        filterGrid.setEntityNumber(entityNumber);

        // Writes the cleared condition back and pushes the control to the client. Without
        // updateView the new columns would not appear.
        filterGrid.SetValue(fc);
        view.updateView(KEY_FILTERGRIDAP);
    }

    /**
     * "attperiodentry" is stored as its raw filter value. The four org and person keys go through
     * filterDyCollection, so an absent item yields an empty collection rather than null.
     */
    public Map<String, Object> getQFilters() {
        Map<String, Object> resMap = new HashMap<>(16);
        FilterInfo filterInfo = getView().getQueryParam().getFilter();
            resMap.put("attperiodentry", filterInfo.getFilterItem("attperiodentry").getValue());
            resMap.put("orgid", filterDyCollection(filterInfo, "orgid"));
            resMap.put("company", filterDyCollection(filterInfo, "company"));
            resMap.put("department", filterDyCollection(filterInfo, "department"));
            resMap.put("attperinf", filterDyCollection(filterInfo, "attperinf"));
        return resMap;
    }

    /**
     * 获取当前页面勾选的多行数据，数据来源为dataList
     */
    public List<Map<String,String>> getSelectedRows(){
        // Reads the report list's client state to get the indexes of the ticked rows under
        // "selRows".
        ClientViewProxy clientViewProxy = (ClientViewProxy)getView().getService(IClientViewProxy.class);
        Map<Object,Object> map = (Map)clientViewProxy.getViewState("reportlistap");
        List<Integer> list = (List<Integer>)map.get("selRows");

        logger.info("selRows:{} ", list);

        // The JSON comes from processRowData. When nothing was cached the parse yields null, which
        // is replaced by an empty list so the method returns no rows.
        String dataJson = getView().getPageCache().getBigObject(DATA_CACHELIST);
        List<Map> dataList = JSON.parseArray(dataJson,Map.class);
        if(dataList == null){
            dataList = new ArrayList<>();
        }

        List<Map<String,String>> res = new ArrayList<>(dataList.size());
        //未查询未出现数据，dataList为空
        if(dataList.isEmpty()){
            return res;
        }
        for(Integer selRow: list){
            //数据行的selRow从2计数，内存中dataList从0计数
            res.add(dataList.get(selRow - 2));
        }
        return res;
    }


    /**
     * 缓存刷新的行数据中selectParam指定的字段
     * @param gridPK
     * @param rowData
     * @param queryParam
     */
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // An empty batch returns early and leaves the previously cached list in place. A non-empty
        // batch overwrites it.
        if(rowData.isEmpty()){
            return;
        }
        List<Map<String,Object>> dataList = new ArrayList<>(rowData.size());

        List<String> params = selectParam();
        for(DynamicObject dynamicObject : rowData){
            // One map per row holding only the selectParam fields, each read as a string.
            Map<String,Object> map = Maps.newHashMapWithExpectedSize(params.size());
            for(String param: params){
                map.put(param, dynamicObject.getString(param));
            }
            dataList.add(map);
        }
        getView().getPageCache().putBigObject(DATA_CACHELIST, JSON.toJSONStringWithDateFormat(dataList,DATEFORMATE));
    }

    /**
     * 查看考勤档案，根据人员id和起始时间
     *
     * @param personId
     * @param startDate
     * @param endDate
     */
    public void showFormAttfileinfo(long personId, Date startDate, Date endDate) {
        // Queries the attendance files of the person in the given date range and opens the detail
        // form of the last one returned. An empty result opens nothing. The action id passed in is
        // not one that closedCallBack here reacts to.
        logger.info("showFormAttfileinfo: {}, {}, {}", personId, sdf.format(startDate), sdf.format(endDate));
        // 查询考勤档案
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(
                new AttFileQueryParam(startDate, endDate, personId));
        // 取查询到的最后一个考勤档案并打开
        if (attFiles.size() > 0) {
            Long attFileId = attFiles.get(attFiles.size() - 1).getLong("ID");
            FormShowParameter formShowParameter = WTCAttFileService.getFileDetailForm(attFileId, this,
                    "RELOAD_ACTION_ID");
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam){
        // Builds the column configuration for the query. The call order matters. Sequence and
        // operation columns come first. Shown fields come next. Sort columns follow, because they
        // check the shown numbers to decide on hidden sort columns. Required columns come last, so
        // they can skip anything already present. getShowPlanDy throws KDBizException if no
        // display scheme is chosen.
        super.beforeQuery(queryParam);
        // 取到显示方案数据
        DynamicObject showPlanDy = this.getShowPlanDy();
        // 取显示方案分录
        DynamicObjectCollection displayEntryDys = showPlanDy.getDynamicObjectCollection("displayentryentity");
        // 查询分录中的所选字段
        DynamicObject[] showFieldDys = queryDisplayFieldData(displayEntryDys, "fieldvalue");
        // 取到排序分录数据
        DynamicObjectCollection sortEntryDys = showPlanDy.getDynamicObjectCollection("sortentryentity");
        // 查询分录中的排序字段
        DynamicObject[] sortFieldDys = queryDisplayFieldData(sortEntryDys,"sortvalue");
        // 保存自定义参数
        LinkedHashMap<String, Object> displayMap = Maps.newLinkedHashMapWithExpectedSize(displayEntryDys.size());
        // 保存查询字段和过滤字段
        genSeqAndOperateColumns(displayMap);
        genShowFieldColumns(displayEntryDys, showFieldDys, displayMap);
        genSortFieldColumns(sortEntryDys, sortFieldDys, displayMap);
        genRequiredColumns(displayMap);
        queryParam.setCustomParam(displayMap);
    }

    private DynamicObject getShowPlanDy() {
        String page;
        // Any form id other than the daily details list reads the period-sum scheme entity.
        if("wtte_dailydetailslist".equals(getView().getFormShowParameter().getFormId())){
            page = "wtte_dailydetscheme";
        }else{
            page = "wtte_persumscheme";
        }
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("con_showplan");
        if(dynamicObject == null){
            throw new KDBizException(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin"));
        }
        // Reloads the full scheme record by primary key, so its display and sort entries are
        // available.
        Object pkValue = dynamicObject.getPkValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(page);
        return helper.loadDynamicObject(new QFilter("id", "=", pkValue));
    }

    /**
     * 生成序号列及操作列
     * @param displayMap 列配置
     */
    private void genSeqAndOperateColumns(LinkedHashMap<String, Object> displayMap) {
        // All columns added here are frozen and have empty names. "rowtype" is the only hidden
        // one. viewDetails and the form-specific columns are hyperlinks.
        String formId = this.getView().getFormShowParameter().getFormId();
        // 生成序号项
        Map<String, Object> seqMap = getColumnMap(true, "text", false, "operation", "seq", "", false, null);
        displayMap.put(UUID.randomUUID().toString(), seqMap);
        // 生成行类型项，该项需被隐藏，不显示在前端，不支持筛选和多语
        Map<String, Object> rowTypeMap = getColumnMap(true,  "text", false, "operation", "rowtype", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), rowTypeMap);
        // 生成查看详情项
        Map<String, Object> detailsRecordMap = getColumnMap(true, "text", true, "operation", "viewDetails", "", false, null);
        displayMap.put(UUID.randomUUID().toString(), detailsRecordMap);
        if("wtte_attperiodtotallist".equals(formId)){
            // 生成查看考勤日报项
            Map<String, Object> dailyRecordMap = getColumnMap(true, "text", true, "operation", "dailyrecord", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), dailyRecordMap);
            // 生成查看考勤卡片项
            Map<String, Object> sumRecordMap = getColumnMap(true, "text", true, "operation", "viewrecordsum", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), sumRecordMap);
        }else if ("wtte_dailydetailslist".equals(formId)){
            // 生成查看日报项
            Map<String, Object> operationMap = getColumnMap(true,  "text", true, "operation", "operation", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), operationMap);
        }

    }

    /**
     * Each sort entry whose sortvalue matches a field-scheme id adds a "sorttype" column carrying
     * the sort method. If the field is not already displayed, it also adds a hidden "sort" column.
     */
    private void genSortFieldColumns(DynamicObjectCollection sortEntryDys, DynamicObject[] sortFieldDys, LinkedHashMap<String, Object> displayMap) {
        // 显示字段中已经有的字段必须筛选而不出现，在genShowFieldColumns之后
        List<String> displayFiledNumberList = getDisplayFiledNumberList(displayMap);
        for (DynamicObject sortEntryDy : sortEntryDys) {
            // A non-numeric sortvalue throws NumberFormatException and aborts the query build.
            long sortValue = Long.parseLong(sortEntryDy.getString("sortvalue"));
            for (DynamicObject sortFieldDy : sortFieldDys) {
                if (sortValue == sortFieldDy.getLong("id")) {
                    // Strips the path prefixes. Example: "sortfield.dailydetails.owndate" becomes
                    // "owndate", which can then match the number of a displayed column.
                    String longNumber = sortFieldDy.getString("longnumber").replace("sortfield.", "")
                            .replace("dailydetails.", StringUtils.getEmpty());
                    String sortMethod = sortEntryDy.getString("sortmethod");
                    // 增加排序类型显示列
                    Map<String, Object> map = getColumnMap(false, null,
                            false, "sorttype", longNumber, null,true,sortMethod);
                    displayMap.put(UUID.randomUUID().toString(), map);
                    // 未显示的排序字段增加隐藏列
                    if(!displayFiledNumberList.contains(longNumber)){
                        map = getColumnMap(false, null,
                                false, "sort", longNumber, null,true,null);
                        displayMap.put(UUID.randomUUID().toString(), map);
                    }
                }
            }
        }

    }

    /**
     * 根据显示方案分录生成显示列，考勤项目列与普通字段列分别处理
     * @param displayEntryDys 显示方案分录
     * @param showFieldDys 分录中所选字段
     * @param displayMap 列配置
     */
    private void genShowFieldColumns(DynamicObjectCollection displayEntryDys, DynamicObject[] showFieldDys, LinkedHashMap<String, Object> displayMap) {
        // Loads the attendance items that are currently valid: status valid, data status valid,
        // current version only. These decide which display entries become attendance-item columns.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        QFilter qFilter = WTCHisServiceHelper.statusValidQFilter().and(WTCHisServiceHelper.dataStatusValidQFilter())
                .and(WTCHisServiceHelper.isCurrentVersion(true));
        DynamicObject[] attItemDys = helper.queryOriginalArray("id, boid, number, name", new QFilter[]{qFilter});
        // Keyed by boid, as the entries' field values are. If boids repeat, the last name read wins.
        Map<Long, String> attItemMap = Arrays.stream(attItemDys).collect(
                Collectors.toMap(attItemDy -> attItemDy.getLong("boid"),
                        attItemDy -> attItemDy.getString("name"),
                        (oldValue, newValue) -> newValue));
        // Entries refer to attendance items by boid, so membership here is what routes an entry to
        // the attendance-item branch.
        Set<Long> attItemBoIds = Arrays.stream(attItemDys)
                .map(attItemDy -> attItemDy.getLong("boid"))
                .collect(Collectors.toSet());
        for(DynamicObject displayEntryDy : displayEntryDys){
            long fieldValueId = Long.parseLong(displayEntryDy.getString("fieldvalue"));
            boolean freeze = displayEntryDy.getBoolean("freeze");
            String fieldSource = displayEntryDy.getString("fieldsource");
            String displayName = displayEntryDy.getString("displayname");
            // A null or empty display name falls back to the entry's field name.
            if(displayName == null || displayName.isEmpty()){
                displayName =  displayEntryDy.getString("fieldname");
            }
            if (attItemBoIds.contains(fieldValueId)) {
                boolean flag = true;
                // Without a slash in the display name, the last "/segment" of fieldname is
                // appended, and the name becomes the original display name. Example: "Overtime"
                // with fieldname "x/hours" gives "Overtime". This branch needs fieldname to
                // contain "/".
                if(!displayName.contains("/")) {
                    String fieldName = displayEntryDy.getString("fieldname");
                    displayName += fieldName.substring(fieldName.lastIndexOf('/'));
                    flag=false;
                }
                int indexOf = displayName.lastIndexOf('/');
                String name = displayName.substring(0, indexOf);
                // When the display name already had a slash, the part before the last slash is
                // replaced by the item's current name if one exists. Example: "Late/times" with
                // current name "Late arrival" gives "Late arrival".
                if (flag) {
                    String tempName = attItemMap.get(fieldValueId);
                    if (HRStringUtils.isNotEmpty(tempName)) {
                        name = tempName;
                    }
                }
                // Attendance-item columns are always decimal hyperlinks. The same fieldvalue id
                // appearing twice replaces the earlier column but keeps its original position in
                // the LinkedHashMap.
                Map<String, Object> map = getColumnMap(freeze, "decimal", true, "attiem", AttReportService.attIdApp(fieldValueId), name, false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            } else {
                genNotAttItemColumn(showFieldDys, displayMap, fieldValueId, freeze, displayName);
            }

        }
    }

    /**
     * personid and perattperiodid are always added as hidden columns. The remaining hidden key
     * columns per form are added only when no existing column already uses that number. For the
     * daily list, attfilevid gets both an "operation" and a "normal" column.
     */
    private void genRequiredColumns(LinkedHashMap<String, Object> displayMap) {
        // 生成人员id和期间id
        Map<String, Object> requiredColumnMap = getColumnMap(false, "text", false, "normal", "personid","", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        String formId = this.getView().getFormShowParameter().getFormId();
        // Computed after the two columns above are added, so it includes personid and
        // perattperiodid.
        List<String> numberList = getDisplayFiledNumberList(displayMap);
        if ("wtte_dailydetailslist".equals(formId)) {
            if (!numberList.contains("owndate")) {
                // 生成所属日期
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "owndate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfilevid")) {
                // 生成考勤档案
                requiredColumnMap = getColumnMap(false, "text", false, "operation", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfileid")) {
                // 生成attfileid
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfileid","", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("id")) {
                // 生成id
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        } else if ("wtte_attperiodtotallist".equals(formId)) {
            if (!numberList.contains("perattperiodid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attperattperiodid")) {
                // 生成考勤期间
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attperattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfilevid")) {
                // 生成考勤档案
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfileid")) {
                // 生成attfileid
                requiredColumnMap = getColumnMap(false, "text", false, "normal","attfileid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("id")) {
                // 生成id
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "",true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodbegindate")) {
                // 生成考勤期间起
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodbegindate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodenddate")) {
                // 生成考勤期间止
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodenddate","", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        }
    }

    /**
     * Collects the "number" of every column except the sorttype columns. Hidden sort columns and
     * operation columns are included.
     */
    private List<String> getDisplayFiledNumberList(LinkedHashMap<String, Object> displayMap) {
        List<String> numberList = new ArrayList<>(displayMap.size());
        for (Object o : displayMap.values()) {
            Map<String, Object> currentMap = (Map<String, Object>) o;
            if ("sorttype".equals(String.valueOf(currentMap.get("fieldSourceType")))) {
                continue;
            }
            numberList.add(String.valueOf(currentMap.get("number")));
        }
        return numberList;
    }

    /**
     * Adds a column only for the field-scheme row whose id equals the entry's field value. If none
     * matches, no column is added. The column number is the field's full longnumber, and its type
     * is worked out from the datasource metadata.
     */
    private void genNotAttItemColumn(DynamicObject[] fieldDys, LinkedHashMap<String, Object> displayMap, long fieldValueId, boolean freeze, String displayName) {
        for (DynamicObject fieldDy : fieldDys) {
            if(fieldValueId == fieldDy.getLong("id")){
                String dataSource = fieldDy.getString("datasource");
                String longNumber = fieldDy.getString("longnumber");
                String fieldType = getFieldType(dataSource, fieldDy.getString("number"));
                String fieldSourceType = "normal";
                Map<String, Object> map = getColumnMap(freeze,
                        fieldType, false, fieldSourceType, longNumber, displayName,false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            }
        }
    }

    /**
     * A blank datasource or one with no entity metadata gives "text".
     */
    private String getFieldType(String dataSource, String fieldNumber) {
        if(HRStringUtils.isEmpty(dataSource)){
            return "text";
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(dataSource);
        if(mainEntityType == null){
            return "text";
        }
        return spliteFieldNumberType(fieldNumber, mainEntityType);
    }

    /**
     * Walks a dotted field path one segment at a time. Example: "org.name" finds property "org".
     * If that is a basedata property, the walk moves to its base entity; otherwise it stays on the
     * same entity. It then recurses with "name", and the last segment is typed by changeFieldType.
     * An unknown segment gives "text".
     */
    private String spliteFieldNumberType(String fieldNumber, MainEntityType mainEntityType) {
        if(HRStringUtils.isEmpty(fieldNumber)){
            return "text";
        }
        String[] fieldList = fieldNumber.split("\\.");
        if(fieldList == null || fieldList.length == 0){
            return "text";
        }
        if(fieldList.length > 1){
            if(mainEntityType == null){
                return "text";
            }
            IDataEntityProperty iDataEntityProperty = mainEntityType.getProperties().stream()
                    .filter((ob) -> HRStringUtils.equals(ob.getName(), fieldList[0]))
                    .findFirst().orElse(null);
            if (iDataEntityProperty == null){
                return "text";
            }
            if(iDataEntityProperty instanceof  BasedataProp){
                mainEntityType = MetadataServiceHelper.getDataEntityType(((BasedataProp) iDataEntityProperty).getBaseEntityId());
            }
            // Drops only the first segment, so "a.b.c" recurses as "b.c".
            fieldNumber = fieldNumber.substring(fieldNumber.indexOf('.') + 1);
            return spliteFieldNumberType(fieldNumber, mainEntityType);
        }
        return changeFieldType(mainEntityType, fieldNumber);
    }

    /**
     * The first property whose name matches decides the type by its Java class. String gives text,
     * BigDecimal gives decimal, Long or Integer give integer, Date gives date, and Boolean or
     * boolean give checkbox. Any other class, or no matching property, gives "text".
     */
    private String changeFieldType(MainEntityType mainEntityType, String fieldNumber) {
        DataEntityPropertyCollection dataEntityPropertyCollection = mainEntityType.getProperties();
        if (WTCCollections.isEmpty(dataEntityPropertyCollection)){
            return "text";
        }
        for (IDataEntityProperty iDataEntityProperty : dataEntityPropertyCollection){
            if(HRStringUtils.equals(iDataEntityProperty.getName(), fieldNumber)){
                Class propertyType = iDataEntityProperty.getPropertyType();
                if(propertyType == null){
                    return "text";
                }
                String name = propertyType.getName();
                if(HRStringUtils.equals(name,"java.lang.String")){
                    return "text";
                }
                if(HRStringUtils.equals(name,"java.math.BigDecimal")){
                    return "decimal";
                }
                if(HRStringUtils.equals(name,"java.lang.Long") || HRStringUtils.equals(name,"java.lang.Integer")){
                    return "integer";
                }
                if(HRStringUtils.equals(name,"java.util.Date")){
                    return "date";
                }
                if(HRStringUtils.equals(name,"java.lang.Boolean") || HRStringUtils.equals(name,"boolean")){
                    return "checkbox";
                }
                return "text";
            }
        }
        return "text";
    }

    /**
     * Builds one column definition with eight keys. The positional order of the arguments matters,
     * because several are same-typed booleans and strings. Example: sort columns pass null name
     * and type together with a sortType value.
     */
    private Map<String, Object> getColumnMap(boolean freeze, String fieldType, boolean isHyperLink, String fieldSourceType, String number, String displayName, boolean isHide, String sortType) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("name", displayName);
        map.put("number", number);
        map.put("fieldtype", fieldType);
        map.put("ishyperlink", isHyperLink);
        map.put("fieldSourceType", fieldSourceType);
        map.put("freeze", freeze);
        map.put("isHide",isHide);
        map.put("sorttype",sortType);
        return map;
    }

    /**
     * The ids go into a Set, so repeated entries are queried once. A non-numeric property value
     * throws NumberFormatException. Callers match the returned rows by id.
     */
    private DynamicObject[] queryDisplayFieldData(DynamicObjectCollection displayEntryDys, String propertyName) {
        Set<Long> fieldvalueSet = displayEntryDys.stream()
                .map(displayEntryDy -> Long.valueOf(displayEntryDy.getString(propertyName)))
                .collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_fieldscheme");
        // 查询属性的路径和字段标识
        return helper.queryOriginalArray("id, longnumber, parent.number, number, datasource",
                new QFilter[]{new QFilter("id", "in", fieldvalueSet)});
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // 校验选择方案是否为空
        FilterInfo filterInfo = queryParam.getFilter();
        // Blocks the query with a tip when no display scheme is set. Otherwise the superclass
        // check decides.
        if(filterInfo.getDynamicObject("con_showplan") == null){
            this.getView().showTipNotification(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if("con_showplan".equals(name)){
            event.getFormShowParameter().setCaption(ResManager.loadKDString("请选择显示方案", "RecordReportBaseFormPlugin_3", "wtc-wtte-formplugin"));
        } else if ("attperinf".equals(name)){
            // Only a click opens the custom selector. Other sources fall through to the standard
            // F7.
            if(!HRStringUtils.equals("click", event.getSourceMethod())){
                return;
            }
            AttFileF7DateScope attFileF7DateScope = getAttFileF7DateScope();
            // Cancels the standard F7 and opens the attendance-file selector, preselected with the
            // ids already chosen. The selection comes back through closedCallBack under action id
            // "attperinf".
            event.setCancel(true);
            MulBasedataDynamicObjectCollection haveSelectList = (MulBasedataDynamicObjectCollection)event.getOriginalValue();
            Object[] selectIdArr = haveSelectList.stream().map(info -> info.getLong("fbasedataid_id")).toArray();
            AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE,this.getView(),this.getClass(), null, selectIdArr,
                    "attperinf",null,null,attFileF7DateScope);
        }else if ("con_adminorg".equals(name)){
            // Each of the three org and group fields adds an extra filter only when its hook
            // returns one. The defaults return null, so no filter is added.
            QFilter authAdminOrgQFilter = getAuthAdminOrgQFilter();
            if(authAdminOrgQFilter!=null){
                event.addCustomQFilter(authAdminOrgQFilter);
            }
        }else if ("con_affiliateadminorg".equals(name)){
            QFilter authAffAdminOrgQFilter = getAuthAffAdminOrgQFilter();
            if(authAffAdminOrgQFilter!=null){
                event.addCustomQFilter(authAffAdminOrgQFilter);
            }
        }else if ("con_empgroup".equals(name)){
            QFilter authEmpGroupQFilter = getAuthEmpGroupQFilter();
            if(authEmpGroupQFilter != null){
                event.addCustomQFilter(authEmpGroupQFilter);
            }
        }
    }

    /**
     * Hook for an extra admin-org F7 filter. Null means none is added.
     */
    protected QFilter getAuthAdminOrgQFilter(){
        return null;
    }

    /**
     * Hook for an extra affiliate admin-org F7 filter. Null means none is added.
     */
    protected QFilter getAuthAffAdminOrgQFilter(){
        return null;
    }

    /**
     * Hook for an extra employee-group F7 filter. Null means none is added.
     */
    protected QFilter getAuthEmpGroupQFilter(){
        return null;
    }

    /**
     * Hook for the date scope handed to the attendance-file selector. The default passes null.
     */
    protected AttFileF7DateScope getAttFileF7DateScope() {
        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(HRStringUtils.equals(actionId, "attperinf")){
            AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(), "attperinf");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }

    /**
     * 判断当前过滤项条件下是否有数据
     * @param filterInfo 过滤项
     * @param formId 页面标识
     * @param isDaily 是否从日报来
     * @return 是否有数据
     */
    protected boolean hasData(FilterInfo filterInfo, String formId, boolean isDaily) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(formId);
        List<QFilter> qFilters = makeFilters(filterInfo, isDaily);
        int count = serviceHelper.count(formId, qFilters.toArray(new QFilter[0]));
        return count > 0;
    }

    /**
     * 生成过滤条件
     * @param filterInfo 过滤项
     * @param isDaily 是否从日报来
     * @return 过滤条件List
     */
    private List<QFilter> makeFilters(FilterInfo filterInfo, boolean isDaily) {
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        for(FilterItemInfo filterItem : filterItems){
            String propName = filterItem.getPropName();
            String compareType = filterItem.getCompareType();
            Object value = typeCast(filterItem.getValue());
            switch (propName){
                case "con_attperiod":
                    qFilterList.add(new QFilter("perattperiodid", compareType, value));
                    break;
                case "con_attitem":
                    qFilterList.add(new QFilter("attitemid", compareType, value));
                    break;
                case "con_attperson":
                    qFilterList.add(new QFilter("attfileid", compareType, value));
                    break;
                case "con_begindate":
                    qFilterList.add(new QFilter("owndate", ">=", value));
                    break;
                case "con_enddate":
                    qFilterList.add(new QFilter("owndate", "<=", value));
                    break;
                default: break;
            }
        }
        if(!isDaily){
            qFilterList.add(new QFilter("ishis","=","0"));
        }
        return qFilterList;
    }

    /**
     * A String value is parsed to a Long, so "123" becomes 123L and a non-numeric string throws
     * NumberFormatException. Every other value, null included, is returned unchanged.
     */
    private Object typeCast(Object value){
        Object result = null;
        if(value instanceof String){
            result = Long.parseLong((String)value);
        }else if(value instanceof Long){
            result = value;
        }else if(value instanceof Date){
            result = value;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * 为未评核人员动态列表准备自定义参数
     * @param notEvaPersonList 需打开的动态页面
     * @param qFilters  查询条件
     */
    protected void packUpNotEvaPersonListCustomParam(ListShowParameter notEvaPersonList, Map<String, Object> qFilters) {
        // Passes the ids of the chosen admin orgs, affiliate admin orgs and employee groups, and
        // the filter dates as "yyyy-MM-dd" strings, as custom parameters of the list to open.
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        DynamicObjectCollection adminOrgColl = filterInfo.getDynamicObjectCollection("con_adminorg");
        if (adminOrgColl != null && !adminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("empposorgrel.adminorg.name", adminOrgColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        DynamicObjectCollection affiliateAdminOrgColl = filterInfo.getDynamicObjectCollection("con_affiliateadminorg");
        if (affiliateAdminOrgColl != null && !affiliateAdminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("affiliateadminorg.name", affiliateAdminOrgColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        DynamicObjectCollection empGroupColl = filterInfo.getDynamicObjectCollection("con_empgroup");
        // Unlike the two org collections, an empty group collection still sets the parameter, as
        // an empty list.
        if (empGroupColl != null){
            notEvaPersonList.setCustomParam("empgroup.name", empGroupColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        // The dates come from the query filter map, not from filterInfo. A null or empty result
        // sets no date parameter.
        List<Date> dateRange = AttRecordSumListRFService.getFilterDateList(qFilters);
        if(dateRange!=null && !dateRange.isEmpty()){
            notEvaPersonList.setCustomParam("firstbsed", dateRange.stream().map(date -> WTCDateUtils.date2Str(date, "yyyy-MM-dd")).collect(Collectors.toList()));
        }
    }

}
