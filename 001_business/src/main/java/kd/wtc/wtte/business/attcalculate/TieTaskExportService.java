/*
 * Exports the detail rows of one attendance accounting task to an Excel file for the tab the user
 * is on, and starts the download in the given form view. doExport drives the flow: createHead
 * builds the columns from the tab's order list, skipping hidden fields and any field without a
 * caption in EXPORT_FILE. getDataList loads the task's wtte_tietaskdetail rows through the tab's
 * status filter, setWtteInfo adds accountto and lockto from wtte_info, and setExportInfo turns
 * each row into a map keyed by column id. The four tab keys successaccounttab, failaccounttab,
 * notaccounttab and accounttab are matched by four parallel switches that must stay in step.
 */
package kd.wtc.wtte.business.attcalculate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DateProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.common.constants.ExportTaskConstants;

/**
 * @Description 核算任务明细导出
 */
public class TieTaskExportService implements ExportTaskConstants {
    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(TieTaskExportService.class);
    /**
     * 资源文件
     */
    public static final String PROPERTIES = "wtc-wtte-business";
    /**
     * 日期类型的字段  date2str
     */
    public static final Set<String> DATE_FIELDS = Sets.newHashSet("accountto", "lockto", "attfile.bsed", "attfile.bsled", "realcalstartdate", "realcalenddate");
    /**
     * 核算成功的Filter
     */
    public static final QFilter SUCCESS_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code);
    /**
     * 核算失败的Filter
     */
    public static final QFilter FAIL_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code);
    /**
     * 参与核算的状态
     */
    public static final QFilter ACCOUNT_FILTER = new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode());
    /**
     * 未参与核算的状态
     */
    public static final QFilter NOT_ACCOUNT_FILTER = new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode());
    /**
     * 不在结果表中的字段
     */
    public static final Set<String> notExit;
    /**
     * 各个页签的字段顺序
     */
    public static final List<String> accountOrder;
    /**
     * Like accountOrder, these lists set both the fields read from wtte_tietaskdetail (minus
     * notExit) and the column order. Entries with no caption in EXPORT_FILE, such as "operate" and
     * "dependency.name", are queried but never become columns. "attfile.wtteinfo.id" must stay in
     * each list because setWtteInfo reads it from every row.
     */
    public static final List<String> successOrder;
    public static final List<String> failOrder;
    public static final List<String> notAccountOrder;
    /**
     * 不同页签的隐藏字段
     */
    public static final Set<String> accountHideFiled;
    /**
     * All three sets below point at the same unmodifiable set as accountHideFiled, so every tab
     * hides the same columns; giving a tab its own hidden columns means assigning it a different
     * set here.
     */
    public static final Set<String> successHideFiled;
    public static final Set<String> failHideFiled;
    public static final Set<String> notAccountHideFiled;
    /**
     * 导出字段 <field,caption>
     */
    public static final Map<String, String> EXPORT_FILE = Maps.newHashMap();

    /**
     * Fields read from wtte_info in getWtteInfoMap; id keys the lookup map, and accountto and
     * lockto are copied onto the detail rows.
     */
    public static final String WTTE_INFO_PROPERTIES = "id,fileboid,accountto,lockto";

    static {
        // Keys are column ids that double as field paths on the detail rows, and values are the
        // localized header captions; a field from an order list is exported only if it has an
        // entry here and is not hidden.
        EXPORT_FILE.put("attperson.name", ResManager.loadKDString("姓名", "TieTaskExportService_0", PROPERTIES));
        EXPORT_FILE.put("attperson.number", ResManager.loadKDString("工号", "TieTaskExportService_1", PROPERTIES));
        EXPORT_FILE.put("attfile.number", ResManager.loadKDString("档案编号", "TieTaskExportService_2", PROPERTIES));
        EXPORT_FILE.put("org.name", ResManager.loadKDString("考勤组织", "TieTaskExportService_3", PROPERTIES));
        EXPORT_FILE.put("empgroup.name", ResManager.loadKDString("考勤人员组", "TieTaskExportService_4", PROPERTIES));
        EXPORT_FILE.put("affiliateadminorg.name", ResManager.loadKDString("挂靠行政组织", "TieTaskExportService_5", PROPERTIES));
        EXPORT_FILE.put("company.name", ResManager.loadKDString("所属公司", "TieTaskExportService_6", PROPERTIES));
        EXPORT_FILE.put("adminorg.name", ResManager.loadKDString("所属行政组织", "TieTaskExportService_7", PROPERTIES));
        EXPORT_FILE.put("job.name", ResManager.loadKDString("职位", "TieTaskExportService_8", PROPERTIES));
        EXPORT_FILE.put("position.name", ResManager.loadKDString("岗位", "TieTaskExportService_9", PROPERTIES));
        EXPORT_FILE.put("managingscope.name", ResManager.loadKDString("所属管理范围", "TieTaskExportService_10", PROPERTIES));
        EXPORT_FILE.put("agreedlocation.name", ResManager.loadKDString("协议工作地", "TieTaskExportService_11", PROPERTIES));
        EXPORT_FILE.put("dependencytype.name", ResManager.loadKDString("属地员工类别", "TieTaskExportService_12", PROPERTIES));
        EXPORT_FILE.put("workplace.name", ResManager.loadKDString("考勤地点", "TieTaskExportService_13", PROPERTIES));
        EXPORT_FILE.put("accountto", ResManager.loadKDString("已核算至", "TieTaskExportService_14", PROPERTIES));
        EXPORT_FILE.put("lockto", ResManager.loadKDString("已锁定至", "TieTaskExportService_15", PROPERTIES));
        EXPORT_FILE.put("attfile.bsed", ResManager.loadKDString("档案生效日期", "TieTaskExportService_16", PROPERTIES));
        EXPORT_FILE.put("attfile.bsled", ResManager.loadKDString("档案失效日期", "TieTaskExportService_17", PROPERTIES));
        EXPORT_FILE.put("atttag.attendstatus", ResManager.loadKDString("考勤状态", "TieTaskExportService_18", PROPERTIES));
        EXPORT_FILE.put("tiestatus", ResManager.loadKDString("核算状态", "TieTaskExportService_19", PROPERTIES));
        EXPORT_FILE.put("realcalstartdate", ResManager.loadKDString("实际核算开始日期", "TieTaskExportService_20", PROPERTIES));
        EXPORT_FILE.put("realcalenddate", ResManager.loadKDString("实际核算结束日期", "TieTaskExportService_21", PROPERTIES));
        EXPORT_FILE.put("exinfo", ResManager.loadKDString("异常原因", "TieTaskExportService_22", PROPERTIES));

        // accountto and lockto are left out of the detail query because setWtteInfo fills them
        // afterwards from wtte_info.
        notExit = Collections.unmodifiableSet(Stream.of("accountto", "lockto")
                .collect(Collectors.toSet()));
        // With the hidden set and EXPORT_FILE applied, this tab exports 13 columns: tiestatus,
        // person name and number, org, company, admin org, job, position, accountto, lockto, the
        // two real accounting dates and exinfo.
        accountOrder = Collections.unmodifiableList(Arrays.asList("operate", "tiestatus", "attperson.name", "attperson.number", "attfile.number", "org.name",
                "managingscope.name", "company.name", "adminorg.name", "affiliateadminorg.name", "empgroup.name", "dependency.name", "dependencytype.name",
                "agreedlocation.name", "workplace.name", "job.name", "position.name", "accountto", "lockto", "attfile.bsed", "attfile.bsled", "atttag.attendstatus",
                "realcalstartdate", "realcalenddate", "exinfo", "attfile.wtteinfo.id"));
        // Same fields as accountOrder, but tiestatus sits after atttag.attendstatus, so its column
        // comes after lockto instead of first.
        successOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number", "org.name",
                "managingscope.name", "company.name", "adminorg.name", "affiliateadminorg.name", "empgroup.name", "dependency.name", "dependencytype.name",
                "agreedlocation.name", "workplace.name", "job.name", "position.name", "accountto", "lockto", "attfile.bsed", "attfile.bsled", "atttag.attendstatus",
                "tiestatus", "realcalstartdate", "realcalenddate", "exinfo", "attfile.wtteinfo.id"));
        // Differs from successOrder only in placing exinfo after attfile.wtteinfo.id; since that
        // id is hidden, the exported columns come out in the same order.
        failOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number", "org.name",
                "managingscope.name", "company.name", "adminorg.name", "affiliateadminorg.name", "empgroup.name", "dependency.name", "dependencytype.name",
                "agreedlocation.name", "workplace.name", "job.name", "position.name", "accountto", "lockto", "attfile.bsed", "attfile.bsled", "atttag.attendstatus",
                "tiestatus", "realcalstartdate", "realcalenddate", "attfile.wtteinfo.id", "exinfo"));
        // Has no tiestatus and no real accounting dates, so this tab exports 10 columns, ending
        // with accountto, lockto and exinfo.
        notAccountOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number", "org.name",
                "managingscope.name", "company.name", "adminorg.name", "affiliateadminorg.name", "empgroup.name", "dependency.name", "dependencytype.name",
                "agreedlocation.name", "workplace.name", "job.name", "position.name", "accountto", "lockto", "attfile.bsed", "attfile.bsled", "atttag.attendstatus",
                "attfile.wtteinfo.id", "exinfo"));
        // Hidden fields are still queried, and attfile.wtteinfo.id has to be for setWtteInfo, but
        // createHead gives them no column.
        accountHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number", "managingscope.name", "affiliateadminorg.name", "empgroup.name", "dependency.name",
                        "dependencytype.name", "agreedlocation.name", "workplace.name", "attfile.bsed", "attfile.bsled",
                        "atttag.attendstatus", "attfile.wtteinfo.id")
                .stream().collect(Collectors.toSet()));
        successHideFiled = accountHideFiled;
        failHideFiled = accountHideFiled;
        notAccountHideFiled = accountHideFiled;
    }

    /**
     * 核算任务导出
     *
     * @param view   前端view
     * @param tabKey tab页key
     * @param taskId 任务ID
     */
    public static void doExport(IFormView view, String tabKey, Long taskId, String version) {
        //初始化表头
        List<HRExportHeadObject> head = createHead(tabKey);
        //获取考勤数据集合
        List<DynamicObject> dataList = getDataList(tabKey, taskId);
        //set导出信息
        List<Map<String, Object>> exportDataList = setExportInfo(dataList, head);
        //导出文件名
        String formatName = "%s_%s_%s_%s";
        String firstName = ResManager.loadKDString("考勤核算", "TieTaskExportService_23", PROPERTIES);
        String nowStr = new SimpleDateFormat("MMdd-hhmmssSSS").format(new Date());
        // The name joins prefix, caller's version, tab name and an MMdd-hhmmssSSS stamp with
        // underscores, giving for accounttab and version "V1" the form prefix_V1_tabname_stamp;
        // Locale.ROOT keeps the formatting independent of the server locale.
        String excelName = String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
        // Stays null when Excel generation throws IOException, which is only logged, so no
        // download is started in that case.
        String exportUrl = null;
        try {
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, head);
        } catch (IOException e) {
            LOGGER.error(ResManager.loadKDString("生成Excel异常:", "TieTaskExportService_29", PROPERTIES), e);
        }
        // Also skips the download when the helper returns an empty url.
        if (!StringUtils.isEmpty(exportUrl)) {
            String formId = view.getFormShowParameter().getFormId();
            String appId = view.getFormShowParameter().getAppId();
            // Adds the current form's app id and form id to the download url as extra parameters.
            exportUrl = exportUrl.concat("&appId=" + appId + "&fId=" + formId);
            view.download(exportUrl);
        }
    }

    /**
     * 组装导出数据
     *
     * @param dataList 明细数据
     * @param head     表头
     * @return 导出数据
     */
    private static List<Map<String, Object>> setExportInfo(List<DynamicObject> dataList,
                                                           List<HRExportHeadObject> head) {
        // Each row becomes one map keyed by the header column ids, so only columns in head are
        // exported even though rows carry more fields such as attfile.wtteinfo.id.
        List<Map<String, Object>> resList = Lists.newArrayListWithExpectedSize(dataList.size());
        for (DynamicObject dynamicObject : dataList) {
            Map<String, Object> map = Maps.newHashMap();
            for (HRExportHeadObject headObject : head) {
                // The status code on the row is replaced by its description from
                // WTCTaskDetailStatus; fields in DATE_FIELDS, including accountto and lockto added
                // by setWtteInfo, are written as yyyy-MM-dd text.
                if ("tiestatus".equals(headObject.getColumnId())) {
                    map.put(headObject.getColumnId(), WTCTaskDetailStatus.from(dynamicObject.getString(headObject.getColumnId())).getDesc());
                } else if (DATE_FIELDS.contains(headObject.getColumnId())) {
                    //处理日期的类型
                    map.put(headObject.getColumnId(),
                            WTCDateUtils.date2Str(dynamicObject.getDate(headObject.getColumnId()), "yyyy-MM-dd"));
                } else {
                    // All other fields go through getString, so names and numbers are exported as
                    // text.
                    map.put(headObject.getColumnId(), dynamicObject.getString(headObject.getColumnId()));
                }
            }
            resList.add(map);
        }
        return resList;
    }

    /**
     * 创建表头
     *
     * @return 表头
     */
    private static List<HRExportHeadObject> createHead(String tabKey) {
        // Sized by EXPORT_FILE because only fields with a caption there can become columns.
        List<HRExportHeadObject> head = Lists.newArrayListWithExpectedSize(EXPORT_FILE.size());
        List<String> orderFile;
        Set<String> hideFile;
        // Must match getOrderFile, getQFilter and getTabName; switching on a null tabKey throws
        // NullPointerException.
        switch (tabKey) {
            case "successaccounttab":
                orderFile = successOrder;
                hideFile = successHideFiled;
                break;
            case "failaccounttab":
                orderFile = failOrder;
                hideFile = failHideFiled;
                break;
            case "notaccounttab":
                orderFile = notAccountOrder;
                hideFile = notAccountHideFiled;
                break;
            case "accounttab":
                orderFile = accountOrder;
                hideFile = accountHideFiled;
                break;
            default:
                orderFile = null;
                hideFile = null;
        }
        // For an unknown tab, doExport goes on with an empty header and, from getDataList, no
        // rows.
        if (orderFile == null) {
            return head;
        }
        for (String file : orderFile) {
            Set<String> exportFile = EXPORT_FILE.keySet();
            // hideFile is never null once orderFile is set, so the null test only matters if a new
            // case leaves it unassigned.
            if (hideFile == null || hideFile.contains(file)) {
                continue;
            } else if (!exportFile.contains(file)) {
                continue;
            }
            // The column id is the field path, which setExportInfo uses both to read the row and
            // as the map key.
            head.add(new HRExportHeadObject(file, EXPORT_FILE.get(file)));
        }
        return head;
    }

    /**
     * Returns the same list createHead picks for the tab, but an empty list instead of null for an
     * unknown key; getDataList calls it only after getQFilter has accepted the key.
     */
    private static List<String> getOrderFile(String tabKey) {
        switch (tabKey) {
            case "successaccounttab":
                return successOrder;
            case "failaccounttab":
                return failOrder;
            case "notaccounttab":
                return notAccountOrder;
            case "accounttab":
                return accountOrder;
            default:
                return Collections.emptyList();
        }
    }

    /**
     * 根据页签和任务ID查询明细数据
     * @param tabKey tabKey
     * @param taskId taskId
     * @return List<DynamicObject>
     */
    private static List<DynamicObject> getDataList(String tabKey, Long taskId) {
        // The status filter is the only check of the tab key here; an unknown key returns an empty
        // list before any query runs.
        QFilter qFilter = getQFilter(tabKey);
        if (null == qFilter) {
            return Collections.emptyList();
        }
        List<String> orderFile = getOrderFile(tabKey);
        // For accounttab, for example, the select string is every accountOrder field except
        // accountto and lockto, joined as "operate , tiestatus , attperson.name , ...".
        String properties = orderFile.stream().filter(file -> !notExit.contains(file))
                .collect(Collectors.joining(" , "));
        // Rows are limited to this task by taskid and to the tab by tiestatus.
        DynamicObjectCollection query = QueryServiceHelper.query("wtte_tietaskdetail", properties,
                new QFilter[]{qFilter, new QFilter("taskid", "=", taskId)});
        // Must run after the query: it needs attfile.wtteinfo.id to be selected, and it adds the
        // accountto and lockto values that setExportInfo later formats as dates.
        setWtteInfo(query);
        return query;
    }

    /**
     * 拼装Filter
     *
     * @param tabKey tabKey
     * @return QFilter
     */
    private static QFilter getQFilter(String tabKey) {
        // notaccounttab selects rows whose tiestatus is outside
        // TieDetailStatus.allLegalStatusCode(), and accounttab selects those inside it.
        switch (tabKey) {
            case "successaccounttab":
                return SUCCESS_FILTER;
            case "failaccounttab":
                return FAIL_FILTER;
            case "notaccounttab":
                return NOT_ACCOUNT_FILTER;
            case "accounttab":
                return ACCOUNT_FILTER;
            default:
        }
        // null tells getDataList to skip the query.
        return null;
    }

    /**
     * 页签名称
     *
     * @param tabKey tabKey
     * @return TabName
     */
    private static String getTabName(String tabKey) {
        // The tab name becomes the third part of the file name; for an unknown key, the null is
        // formatted by String.format as the text "null".
        switch (tabKey) {
            case "successaccounttab":
                return ResManager.loadKDString("核算成功", "TieTaskExportService_25", PROPERTIES);
            case "failaccounttab":
                return ResManager.loadKDString("核算失败", "TieTaskExportService_26", PROPERTIES);
            case "notaccounttab":
                return ResManager.loadKDString("未参与核算", "TieTaskExportService_27", PROPERTIES);
            case "accounttab":
                return ResManager.loadKDString("参与核算", "TieTaskExportService_28", PROPERTIES);
            default:
        }
        return null;
    }

    /**
     * 为核算明细设置累计信息
     *
     * @param collection 核算明细
     */
    public static void setWtteInfo(List<DynamicObject> collection) {
        // An empty list returns early, before the entity type is read from the first row.
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        // One batch lookup for all rows, keyed by wtte_info id.
        Map<Long, DynamicObject> infoMap = getWtteInfoMap(collection);
        // Typed as DateProp so setExportInfo can read the values with getDate.
        DateProp accountToFile = new DateProp();
        accountToFile.setName("accountto");
        // Registers accountto and lockto on the entity type of the first row so that the loop
        // below can set those names on rows of that type.
        collection.get(0).getDataEntityType().getProperties().add(accountToFile);
        DateProp lockToFile = new DateProp();
        lockToFile.setName("lockto");
        collection.get(0).getDataEntityType().getProperties().add(lockToFile);

        for (DynamicObject row : collection) {
            // Rows whose info id has no wtte_info record are skipped, leaving their accountto and
            // lockto unset.
            DynamicObject calInfo = infoMap.get(row.getLong("attfile.wtteinfo.id"));
            if (null != calInfo) {
                row.set("accountto", calInfo.getDate("accountto"));
                row.set("lockto", calInfo.getDate("lockto"));
            }
        }
    }

    /***
     *拼装人员累计信息MAP <wtteinfoId, info>
     */
    private static Map<Long, DynamicObject> getWtteInfoMap(List<DynamicObject> collection) {
        // Collected into a set so an id shared by several rows is queried once.
        Set<Long> calInfoIds = collection.stream().map(row ->
                row.getLong("attfile.wtteinfo.id")).collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_info");
        QFilter qFilter = new QFilter("id", "in", calInfoIds);

        // Loads only the fields in WTTE_INFO_PROPERTIES.
        DynamicObject[] calInfoS = serviceHelper.query(WTTE_INFO_PROPERTIES, new QFilter[]{qFilter});
        Map<Long, DynamicObject> infoMap = Maps.newHashMapWithExpectedSize(calInfoS.length);
        for (DynamicObject calInfo : calInfoS) {
            // Ids are primary keys, so each key maps to one record.
            infoMap.put(calInfo.getLong("id"), calInfo);
        }
        return infoMap;
    }
}
