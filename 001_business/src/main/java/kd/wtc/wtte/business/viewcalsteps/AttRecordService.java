/*
 * Builds the query filters for the attendance record reports and opens the pages a user reaches
 * from them: archive, shift, attendance item, record history, calculation steps, item details and
 * summary history. getFilter turns the report's filter panel into a QFilter array and adds the
 * current user's HR data rule and the platform's common filter. For the four operation links,
 * genShowPageByLinkClick first stores a small row map in the page cache under currentRowData and
 * then invokes the operation. genShowPageByOpareteColumn reads that map back when it is called for
 * that key, so the cache write must come first on the same view. The column helpers freeze, format
 * or hide report columns and build operation buttons whose keys match the cases
 * genShowPageByOpareteColumn handles, with history buttons shown only when isSaveSumHis reads the
 * matching app parameter as true.
 */
package kd.wtc.wtte.business.viewcalsteps;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.WtteCollectionUtils;
import kd.wtc.wtte.common.vo.jsondto.AttitemJsonDto;

/**
 * Static-only helper; implementing IAttRecordReportConstants gives it that interface's constants
 * without qualification.
 */
public class AttRecordService implements IAttRecordReportConstants {

    private static final Log log = LogFactory.getLog(AttRecordService.class);
    /**
     * Bound to the wtte_datajson entity; only the calculation-step lookup uses it, matching rows
     * by person, owndate and version.
     */
    private static HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_datajson");
    /**
     * Resource project key passed with every localized message id below.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";
    private AttRecordService() {
        // Throws so the class is never instantiated, even through reflection; every member is
        // static.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取平台filter，加工转为简单的QFilter对象
     *
     * @param reportQueryParam - 参数
     * @return - 集合
     */
    @SuppressWarnings("unchecked")
    public static QFilter[] getFilter(boolean sum,ReportQueryParam reportQueryParam,boolean isDaily,String entityNumber) {
        // Each panel condition below is optional, and a value that is not set adds nothing, so an
        // empty panel leaves only the ishis, data-rule and common filters, each where it applies.
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        if (periodDy != null) {
            AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            // With sum true the period restricts only perattperiodid; otherwise owndate is also
            // bounded by the period's begin and end dates, each bound added only when that date is
            // set.
            if (!sum) {
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", ">=", periodBeginDate));
                }
                Date periodEndDate = periodDy.getDate("enddate");
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", "<=", periodEndDate));
                }
            }
        }
        // Explicit begin and end dates are added on top of any period bounds, so owndate can carry
        // two lower and two upper bounds; for example, a period starting on day 1 with a begin
        // date of day 10 gives both owndate >= day 1 and owndate >= day 10.
        Date beginDate = filter.getDate("con_begindate");
        if (beginDate != null) {
            qFilterList.add(new QFilter("owndate", ">=", beginDate));
        }
        Date endDate = filter.getDate("con_enddate");
        if (endDate != null) {
            qFilterList.add(new QFilter("owndate", "<=", endDate));
        }

        AttRecordUtils.addQFilter(filter.getLong("con_attitem"),
                "attitemid", qFilterList);

        // Organisation, administrative org, affiliate org and employee group selections are read
        // as collections and passed to addQFilter with their target column names.
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,
                        DynamicObjectCollection.class, "con_org"),
                "orgid", qFilterList);

        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,
                        DynamicObjectCollection.class, "con_adminorg"),
                "department", qFilterList);

        // Attendance persons go through convertQFilter, which builds an "in" filter on each
        // selected row's id. A null selection adds nothing.
        convertQFilter(AttRecordUtils.filterDyCollection(filter,
                DynamicObjectCollection.class, "con_attperson"), "attfileid", qFilterList);

        // Summary queries keep only rows with ishis "0"; daily queries leave ishis unfiltered.
        if (!isDaily) {
            //不查询历史数据
            qFilterList.add(new QFilter("ishis", "=", "0"));
        }

        // con_orginitem maps to attitemtype: "1" selects type "0" and "2" selects type "1"; any
        // other value, null included, adds no filter.
        String orginItem = filter.getString("con_orginitem");
        if ("1".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "0"));
        } else if ("2".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "1"));
        }

        // con_value "1" keeps non-zero values and "2" keeps zero values. Daily records compare the
        // text column valuestring with "0", while summary records compare the numeric column value
        // with 0. Any other value adds nothing.
        String value = filter.getString("con_value");
        if ("1".equals(value)) {
            if (isDaily) {
                qFilterList.add(new QFilter("valuestring", "!=", "0"));
            }else {
                qFilterList.add(new QFilter("value", "!=", 0));
            }
        } else if ("2".equals(value)) {
            if (isDaily) {
                qFilterList.add(new QFilter("valuestring", "=", "0"));
            }else {
                qFilterList.add(new QFilter("value", "=", 0));
            }
        }
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,
                        DynamicObjectCollection.class, "con_affiliateadminorg"),
                "affiliateadminorgid", qFilterList);
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,
                        DynamicObjectCollection.class, "con_empgroup"),
                "empgroup", qFilterList);


        //加上权限控制
        //HR域控制加入 根据 人员的 范围
        long currUserId = RequestContext.get().getCurrUserId();
        //加入考勤组织的HR数据控制
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtte", entityNumber,
                "orgid", "47150e89000000ac", Collections.emptyMap());
        // The rule comes from HRAuthService for the current user, the given entityNumber and the
        // orgid column; a null result means there is no rule and nothing is added.
        if (null != dataQFilter) {
            qFilterList.add(dataQFilter);
        }

        // The common filter for wtdtd_attrecord is appended without a check and may be null;
        // remove(null) then drops the first null element, so this step leaves no null in the
        // returned array.
        QFilter commfilter = filter.getCommFilter().get("wtdtd_attrecord");
        qFilterList.add(commfilter);
        qFilterList.remove(null);
        return qFilterList.toArray(new QFilter[0]);
    }

    /**
     * Builds attFileId in (ids of the selected rows). A null collection adds nothing, while an
     * empty one adds an in filter over an empty list.
     */
    private static void convertQFilter(DynamicObjectCollection filterDyCollection, String attFileId,
                                       List<QFilter> qFilterList) {
        if (filterDyCollection == null) {
            return;
        }
        List<Object> fileBoIds = filterDyCollection.stream().map(dyn -> dyn.get("id")).collect(
                Collectors.toList());
        qFilterList.add(new QFilter(attFileId, "in", fileBoIds));
    }


    /**
     * @param formPlugin    formPlugin
     * @param event         超文本事件
     * @param serviceHelper helper
     * @param view	view
     */
    public static void genShowPageByLinkClick(IFormPlugin formPlugin, HyperLinkClickEvent event, HRBaseServiceHelper serviceHelper, IFormView view) {
        // Routes by the clicked field. personid opens the attendance archive, and shiftvid and
        // attitemvid open the shift or item bill referenced by this row. The four show* fields
        // cache the row and then invoke the operation of the same name. Unknown fields do nothing.
        String fieldName = event.getFieldName();
        Long rowId = event.getRowData().getLong("id");
        switch (fieldName) {
            case "personid":
                genShowAttFilePage(formPlugin, event, view);
                break;
            case "shiftvid":
                genShowShiftPage(rowId, view, serviceHelper);
                break;
            case "attitemvid":
                genShowAttItemPage(rowId, view, serviceHelper);
                break;
            case "showhistory":
                // The row is cached before invokeOperation because genShowPageByOpareteColumn
                // reads it from the page cache rather than from the event.
                cacheCurrentData(view, event.getRowData());
                view.invokeOperation("showhistory");
                break;
            case "showcalculate":
                cacheCurrentData(view, event.getRowData());
                view.invokeOperation("showcalculate");
                break;
            case "showdetails":
                cacheCurrentData(view, event.getRowData());
                view.invokeOperation("showdetails");
                break;
            case "showsumhistory":
                cacheCurrentData(view, event.getRowData());
                view.invokeOperation("showsumhistory");
                break;
            default:
                break;
        }
    }
    /**
     * Reads the map stored by cacheCurrentData and opens the page for the operation key.
     * showhistory and showcalculate use only the cached row id, while showdetails and
     * showsumhistory use the whole map. An unknown key does nothing.
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, HRBaseServiceHelper serviceHelper){
        switch (operateKey) {
            case "showhistory":
                genShowAttRecordHisPage((Long)getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showcalculate":
                genShowViewCalculateStepPage(((Long) getCurrentDataFromCache(view).get("id")), view, serviceHelper);
                break;
            case "showdetails":
                genShowRecordDetails(view,getCurrentDataFromCache(view));
                break;
            case "showsumhistory":
                genShowRecordSumHis(view,getCurrentDataFromCache(view));
                break;
            default:
                break;
        }

    }

    /**
     *
     * @param view	view
     * @param rowData	当前行数据
     */
    public static void cacheCurrentData( IFormView view, DynamicObject rowData) {
        // Stores four values under currentRowData: the archive boid looked up from personid.id (0
        // when none is found), the period id, the item version id under the key attitemname.id,
        // and the row id.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        Long attFileBoId = getAttFileBoid(rowData.getLong("personid.id"));
        map.put("personid.id",attFileBoId);
        map.put("attperiod.id", rowData.getLong("attperiod.id"));
        map.put("attitemname.id", rowData.getLong("attitemvid.id"));
        map.put("id",rowData.getLong("id"));
        new WTCPageCache(view).put("currentRowData", map);
    }

    // 当前行数据
    private static Map<String,Object> getCurrentDataFromCache(IFormView view){
        // Unchecked cast of the cached map; its keys are those written by cacheCurrentData.
        return (Map<String,Object>)new WTCPageCache(view).get("currentRowData", Map.class);
    }


    /**
     * Opens the summary-history list for wtctd_attperiodtotal in an 800x600 modal. It filters by
     * the cached archive boid, period id and item version id, and keeps only rows with ishis true.
     */
    private static void genShowRecordSumHis(IFormView view, Map<String,Object> rowData){
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtctd_attperiodtotal");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        qFilters.add(new QFilter("personid", "=", rowData.get("personid.id")));
        qFilters.add(new QFilter("perattperiodid.id", "=", rowData.get("attperiod.id")));
        qFilters.add(new QFilter("attitemvid.id", "=", rowData.get("attitemname.id")));
        qFilters.add(new QFilter("ishis", "=", Boolean.TRUE));
        parameter.getListFilterParameter().setQFilters(qFilters);
        view.showForm(parameter);
    }

    // 查看核算步骤
    private static void genShowViewCalculateStepPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper){
        // Reloads the record by id so the step page works from stored values; if the record is
        // gone, a refresh notice is shown and the method stops.
        DynamicObject dynamicObject = serviceHelper.queryOne("personid,attitemid,versionid,sourceattitemids,owndate", rowId);
        if (checkNullNotice(dynamicObject, view)) {return;}
        // sourceattitemids is a comma-separated list and empty pieces are dropped, so ",12,,34"
        // yields parentIds ["12", "34"].
        String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
        String[] split = sourceAttItemIds.split(",");
        Map<String, Object> params = new HashMap<>(16);
        params.put("parentIds", Arrays.stream(split).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList()));
        params.put("personid", dynamicObject.getLong("personid.id"));
        params.put("attitemid", dynamicObject.getLong("attitemid.id"));
        params.put("owndate", WTCDateUtils.date2Str(dynamicObject.getDate("owndate"), "yyyy-MM-dd"));
        params.put("versionid", dynamicObject.getString("versionid"));
        // Looks up stored step data in wtte_datajson by person, owndate and version. Only the
        // count of matching rows is used and the rows themselves are not passed on. No match shows
        // a tip, more than one shows an error, and exactly one opens the step page.
        DynamicObject[] query = hrServiceHelper.query(new QFilter[]{new QFilter("personid", "=", dynamicObject.getLong("personid.id")),
                new QFilter("owndate", "=", dynamicObject.getDate("owndate")),
                new QFilter("version", "=", dynamicObject.getString("versionid")),
        });
        if (query.length == 0) {
            String message = ResManager.loadKDString("核算任务未存储核算步骤。" ,  "AttRecordService_1", WTC_WTTE_BUSINESS);
            view.showTipNotification(message);
            return;
        }
        if (query.length > 1) {
            String message = ResManager.loadKDString("存在重复核算版本，请检查计算任务报告。" , "AttRecordService_2", WTC_WTTE_BUSINESS);
            view.showErrorNotification(message);
            return;
        }
        // The step page opens read-only in a new main tab and receives parentIds, person, item,
        // owndate as yyyy-MM-dd text, and version through custom params.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        // The caption is the localized prefix followed by the person's name.
        String personname = dynamicObject.getString("personid.name");
        String message = ResManager.loadKDString("核算步骤-" , "AttRecordService_3", WTC_WTTE_BUSINESS);
        formShowParameter.setCaption(message + personname);
        view.showForm(formShowParameter);
    }

    private static void genShowAttRecordHisPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        // Reads person, date, item type and item from the record. Person and item ids fall back to
        // 0 when their reference is empty, and the four values become the history list's custom
        // params.
        DynamicObject dynamicObject = serviceHelper.queryOne("personid,owndate,attitemtype,attitemid", rowId);
        if (checkNullNotice(dynamicObject, view)) {return;}
        Map<String,Object> params = new HashMap<>(16);
        Object personId = 0;
        if (dynamicObject.getDynamicObject("personid") != null) {
            personId = dynamicObject.getDynamicObject("personid").getPkValue();
        }
        params.put("personid", personId);
        params.put("owndate", dynamicObject.getDate("owndate"));
        Object attItemId = 0;
        if (dynamicObject.getDynamicObject("attitemid") != null) {
            attItemId = dynamicObject.getDynamicObject("attitemid").getPkValue();
        }
        params.put("attitemid", attItemId);
        params.put("attitemtype", dynamicObject.getString("attitemtype"));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtdtd_attrecordhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        // The history rows of wtdtd_attrecordhis open in an 800x600 modal with multi-select on.
        parameter.setMultiSelect(true);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    private static void genShowAttItemPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper){
        // Resolves the row's attitemid reference and opens that item bill read-only in a new tab
        // under app wtp. The page id appends the item id to the current page id, so each item gets
        // a distinct page id.
        DynamicObject attItem = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", "=", rowId)});
        if (checkNullNotice(attItem, view)){return;}
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_attitem");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        Object attItemId = attItem.getDynamicObject("attitemid").getPkValue();
        parameter.setPageId(view.getPageId() + "-" + attItemId);
        parameter.setPkId(attItemId);
        parameter.setAppId("wtp");
        view.showForm(parameter);
    }

    private static void genShowShiftPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper){
        // Same flow as genShowAttItemPage, but it uses the row's shiftid reference and the
        // wtbd_shift bill.
        DynamicObject shiftDy = serviceHelper.queryOne("shiftid", new QFilter[]{new QFilter("id", "=", rowId)});
        if (checkNullNotice(shiftDy, view)){return;}
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_shift");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Object shiftId = shiftDy.getDynamicObject("shiftid").getPkValue();
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(view.getPageId() + "-" + shiftId);
        parameter.setPkId(shiftId);
        parameter.setAppId("wtp");
        view.showForm(parameter);
    }

    /**
     * 打开汇总记录来源人员的历史档案
     * @param formplugin
     * @param event
     * @param view
     */
    public static void genShowAttFilePage(IFormPlugin formplugin, HyperLinkClickEvent event, IFormView view) {
        DynamicObject rowData = event.getRowData();
        long attFileVid;
        // The archive version id is stored in a different field depending on the row's entity:
        // attfilevid on daily detail rows and attfilevid_id on summary rows.
        if ("wtte_dailydetailslist".equals(rowData.getDataEntityType().getName())) {
            //每日考勤记录展开时，人员tab 点击超文本
            attFileVid = rowData.getLong("attfilevid");
        } else {
            //汇总考勤记录点击时
            attFileVid = rowData.getLong("attfilevid_id");
        }
        // Only the first returned archive is used. An empty result does nothing and shows no
        // message, while a null first element shows an error.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(AttFileQueryParam.usuallyProperties,
                Collections.singletonList(attFileVid));
        if (WtteCollectionUtils.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null){
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案", "AttRecordService_4", WTC_WTTE_BUSINESS));
                return;
            }
            // These five values feed WTCAttFileService.getFileDetailForm, which builds the archive
            // detail form that is then shown.
            Map<String, Object> customVariablesMap = Maps.newHashMapWithExpectedSize(10);
            customVariablesMap.put("empposorgrel", dynamicObject.getLong("empposorgrel.id"));
            customVariablesMap.put("attfileid", dynamicObject.getLong("id"));
            customVariablesMap.put("attperson.id", dynamicObject.getLong("attperson.id"));
            customVariablesMap.put("attperson.name", dynamicObject.getString("attperson.name"));
            customVariablesMap.put("boid", dynamicObject.getLong("boid"));
            FormShowParameter fileDetailForm =  WTCAttFileService
                    .getFileDetailForm(customVariablesMap,formplugin,"");
            view.showForm(fileDetailForm);
        }
    }

    private static void genShowRecordDetails(IFormView view, Map<String,Object> rowData) {
        // Opens the daily record report prefiltered to the cached period and archive boid.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperiod",rowData.get("attperiod.id"));
        filterInfo.addFilterItem("con_attperson",rowData.get("personid.id"));
        // The item filter needs the item's boid, looked up from the cached item version id. Any
        // failure in the lookup is logged, and the report opens without an item filter.
        try {
            DynamicObject attItem = new HRBaseServiceHelper("wtbd_attitem").queryOriginalOne("boid", new QFilter("id", "=", rowData.get("attitemname.id")));
            long boId = attItem.getLong("boid");
            filterInfo.addFilterItem("con_attitem", boId);
        }catch (Exception e) {
            log.error(e);
        }
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 魔术字符串拼接
     *
     * @param attItemJsonDtoList - 考勤列表
     * @return - 字符串
     */
    public static String genAttItemStr(List<AttitemJsonDto> attItemJsonDtoList) {
        // Writes one line per matching attendance item, giving code, item name, duration and day
        // count. Each value has a localized label, values are separated by commas, and each line
        // ends with a full-width semicolon and a newline.
        StringBuilder sBuilder = new StringBuilder();
        DynamicObject[] attItemDys = queryAttItemName(attItemJsonDtoList);
        for (AttitemJsonDto attItemJsonDto : attItemJsonDtoList) {
            // Duration is the DTO's seconds formatted by WTCDateUtils.secondToTime with the
            // pattern h:m:s.
            String dateStr = WTCDateUtils.secondToTime(attItemJsonDto.getSeconds(), "h:m:s");
            // Item names come from one batched query. Matching compares each row's primary key
            // with getAttitemId using equals, and a DTO that matches no row adds nothing to the
            // text.
            Arrays.stream(attItemDys).filter(attItemDy -> attItemDy.getPkValue().equals(attItemJsonDto.getAttitemId())).forEach(attItemDy -> {
                // The day count drops trailing zeros and prints without an exponent: 1.50 becomes
                // "1.5", and 20.00 becomes "20" rather than "2E+1".
                sBuilder.append(ResManager.loadKDString("编码：", "AttRecordService_5", WTC_WTTE_BUSINESS))
                        .append(attItemJsonDto.getNumber()).append(",".toCharArray())
                        .append(ResManager.loadKDString("项目名称：", "AttRecordService_6", WTC_WTTE_BUSINESS	))
                        .append(attItemDy.getString("name")).append(",".toCharArray())
                        .append(ResManager.loadKDString("时长：", "AttRecordService_7", WTC_WTTE_BUSINESS))
                        .append(dateStr).append(",".toCharArray())
                        .append(ResManager.loadKDString("天数：", "AttRecordService_8", WTC_WTTE_BUSINESS))
                        .append(attItemJsonDto.getDay().stripTrailingZeros().toPlainString())
                        .append("；".toCharArray())
                        .append('\n');
            });
        }
        return sBuilder.toString();
    }

    private static DynamicObject[] queryAttItemName(List<AttitemJsonDto> attItemJsonDtoList) {
        // Collects every DTO's item id converted with Long.valueOf and fetches only the name field
        // in a single in query.
        List<Long> attItemIds = Lists.newArrayListWithCapacity(attItemJsonDtoList.size());
        attItemJsonDtoList.forEach(attitemJsonDto -> attItemIds.add(Long.valueOf(attitemJsonDto.getAttitemId())));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        return helper.query("name", new QFilter[]{new QFilter("id", "in", attItemIds)});
    }

    public static void genShowDailyRecord(HyperLinkClickEvent event, IFormView view) {
        // Opens the daily details report for the clicked summary row. It is prefiltered to the
        // row's archive, its period entry and the daily scheme of the current con_showplan, with
        // frozen and lock both "0".
        DynamicObject rowData = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");
        FilterInfo filterInfo = new FilterInfo();
        setAttFileF7Data(rowData, filterInfo);//带出该人员的历史档案
        filterInfo.addFilterItem("attperiodentry",rowData.get("perattperiodid"));
        filterInfo.addFilterItem("con_showplan",view.getModel().
                getDataEntity().getLong("con_showplan.dailydetscheme.id"));
        filterInfo.addFilterItem("frozen","0");//冻结
        filterInfo.addFilterItem("lock","0");//锁定
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 设置人员档案F7的数据
     * @param rowData				汇总记录当前行的人员数据
     * @param filterInfo			过滤条件
     */
    public static void setAttFileF7Data(DynamicObject rowData, FilterInfo filterInfo) {
        // The report's archive filter attperinf takes the row's attfileid.
        filterInfo.addFilterItem("attperinf",rowData.getLong("attfileid"));
    }

    /**
     * 根据考勤人的BOID获取对应的历史档案
     * @param attPersonId			考勤人的BOID
     *
     */
    public static Long getAttFileBoid(long attPersonId) {
        // 考勤人的相关入离职信息
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(AttFileQueryParam.baseProperties);
        // Queries one archive by attendance person using the base property set and returns its
        // boid. When none is found it returns 0, which callers put into filters as is.
        attFileQueryParam.setAttPersonId(attPersonId);
        DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        if (fileDy != null) {
            return fileDy.getLong("boid");
        }
        return 0L;
    }


    /**
     * 打开汇总记录
     * @param view
     * @param filterInfo
     */
    public static void genShowRecordSum(IFormView view, FilterInfo filterInfo) {
        // Opens the summary report in a new main tab, passing the caller's filter unchanged.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordsumreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 打开每日考勤记录
     * @param view
     * @param filterInfo
     */
    public static void genShowRecord(IFormView view, FilterInfo filterInfo) {
        // Opens the daily record report in a new main tab, passing the caller's filter unchanged.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 根据遍历的当前列信息，对列的信息进行特殊处理
     * @param rColumn ：当前的列对象
     * @param seq : 当前列的序号
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        // Adjusts a column by its field key. calculatedate becomes a date column shown down to
        // seconds, and the person, period and date columns are frozen. The two history link
        // columns are hidden when the matching app parameter is off: checkboxfield1 for summary
        // history and checkboxfield for record history. Other keys are left untouched.
        String key= rColumn.getFieldKey();
        switch (key){
            case "calculatedate":
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);
                break;
            case "personid":
            case "attpersonnumber":
            case "attperiod":
            case "ascriptionyear":
            case "ascriptionmonth":
            case "owndate":
                rColumn.setFreeze(true);
                columns.set(seq,rColumn);
                break;
            case "showsumhistory":
                //是否保存汇总历史
                if(!isSaveSumHis("checkboxfield1")){
                    rColumn.setHide(true);
                    columns.set(seq,rColumn);
                }
                break;
            case "showhistory":
                //是否保存历史
                if(!isSaveSumHis("checkboxfield")){
                    rColumn.setHide(true);
                    columns.set(seq,rColumn);
                }
                break;
            default:break;
        }
    }

    public static boolean isSaveSumHis(String key) {
        // Reads a boolean app parameter of app wtte for the current org from the parameter cache.
        // A missing value counts as false, and the cast expects the stored value to be a Boolean.
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId,orgId);
        Boolean isSaveSumHis = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }

    /**
     * 操作列
     * @param column ：当前的列对象
     */
    public static void operationColumn(AbstractReportColumn column) {
        // Acts only on the column keyed operationcolumnap, and the cast requires every column
        // passed in to be a ReportOperationColumn.
        if(((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")){
            ReportOperationColumn operationColumn = ((ReportOperationColumn) column);
            List<OperationColItem> colItems = Lists.newArrayList();
            // showhistory is added only when checkboxfield is on, while showcalculate is always
            // added; both keys are handled by genShowPageByOpareteColumn.
            if(isSaveSumHis("checkboxfield")){
                //增加一个列，判断是否存储历史
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史", "AttRecordService_9", WTC_WTTE_BUSINESS)));
                showHistory.setOperationKey("showhistory");
                showHistory.setId("showhistory");
                colItems.add(showHistory);
            }
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("核算步骤", "AttRecordService_10", WTC_WTTE_BUSINESS)));
            showCalculate.setOperationKey("showcalculate");
            showCalculate.setId("showcalculate");
            colItems.add(showCalculate);
            if(CollectionUtils.isEmpty(colItems)){
                operationColumn.setHide(true);
            }else{
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    public static void sumOperationColumn(AbstractReportColumn column){
        // Summary variant of operationColumn: it always offers showdetails and adds showsumhistory
        // when checkboxfield1 is on.
        if(((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")){
            ReportOperationColumn operationColumn = ((ReportOperationColumn) column);
            List<OperationColItem> colItems = Lists.newArrayList();
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("明细项目", "AttRecordService_11", WTC_WTTE_BUSINESS)));
            showCalculate.setOperationKey("showdetails");
            showCalculate.setId("showdetails");
            colItems.add(showCalculate);
            if(isSaveSumHis("checkboxfield1")){
                //增加一个列，判断是否存储历史
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史", "AttRecordService_9", WTC_WTTE_BUSINESS)));
                showHistory.setOperationKey("showsumhistory");
                showHistory.setId("showsumhistory");
                colItems.add(showHistory);
            }
            if(CollectionUtils.isEmpty(colItems)){
                operationColumn.setHide(true);
            }else{
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * 数据校验，数据必须存在
     *
     * @param dyn  - dy
     * @param view - view
     */
    private static boolean checkNullNotice(DynamicObject dyn, IFormView view) {
        // Returns true after showing a localized refresh notice when the record is gone; every
        // caller returns immediately on true.
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AttRecordService_0", WTC_WTTE_BUSINESS));
            return true;
        }
        return false;
    }
}
