/*
 * Base data plugin for attendance reports. initQfilter reads the column configuration and the
 * filter panel values from a ReportQueryParam into instance fields. The addQFilter helpers turn
 * those values into QFilter conditions, and the apendSql helpers build CASE expressions for flag
 * columns. getColumns rebuilds the column list from the query's custom parameter, and sortData
 * orders a DataSet by the configured sort columns. initQfilter must run before columns() or
 * sortData, because they read attItemTypeMap and sortColMap, which it fills; query itself returns
 * null in this class.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.AttrecordOperEnmus;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;

public class AttReportPlugin extends AbstractReportListDataPlugin {

    public static final String COL_ATTITEMIDNUMBER = "attitemid.id";
    public static final String COL_VALUE = "value";
    /**
     * The single attendance period entry picked in the filter, or null when the filter has no such
     * item.
     */
    public DynamicObject perattperiodQFilters = null;
    public DynamicObjectCollection orgidQfilterColl = null;
    public DynamicObjectCollection companyQFilterColl = null;
    public DynamicObjectCollection departmentQFilterColl = null;
    public DynamicObjectCollection attperinfQFilterColl = null;
    /**
     * Column group "attiem" from the column map, kept by initQfilter for attendance item columns.
     */
    public Map<String,String> attitemMap;
    /**
     * Scale per attendance item column key, used by createRptColumn to set decimal places.
     */
    public Map<String,Integer> attItemTypeMap;
    public DynamicObjectCollection affiliateadminorgQFilterColl = null;
    public DynamicObjectCollection empgroupQFilterColl = null;
    protected List<String> managingScopeCol = new ArrayList<>();
    protected List<String> depempJobCol = new ArrayList<>();
    /**
     * Columns to select: all "normal" keys first, then all "sort" keys, each in its map's
     * iteration order.
     */
    protected LinkedList<String> selectCol = new LinkedList<>();
    /**
     * 排序列
     */
    protected Map<String, String> sortColMap;

    /**
     * Loads a localized string from the "wtc-wtte-report" resource group by resourceID, with
     * description as the default text.
     */
    public static String loadKDStr(String description, String resourceID) {
        return ResManager.loadKDString(description, resourceID, "wtc-wtte-report");
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        // No DataSet is built at this level.
        return null;
    }

    protected void initQfilter(ReportQueryParam queryParam) {

        // The returned map is expected to hold the groups "attiem", "normal", "sort",
        // "managingscope", "depempjob" and "sorttype"; calling keySet on a missing group would
        // throw a NullPointerException.
        Map<String, Map<String, String>> columnMap = AttReportService.getAttItemAndColumnMap(queryParam);
        this.attitemMap = columnMap.get("attiem");
        this.attItemTypeMap = AttReportService.queryAttItemTypeMap(this.attitemMap);
        this.selectCol = new LinkedList<>(columnMap.get("normal").keySet());
        this.selectCol.addAll(columnMap.get("sort").keySet());
        this.managingScopeCol = new ArrayList<>(columnMap.get("managingscope").keySet());
        this.depempJobCol = new ArrayList<>(columnMap.get("depempjob").keySet());
        this.sortColMap = columnMap.get("sorttype");

        final FilterInfo filterInfo = queryParam.getFilter();
        // Read as a single object, unlike the other filters, which are collections of selected
        // rows.
        this.perattperiodQFilters = filterInfo.getDynamicObject("attperiodentry");
        // The period report names its organisation filter "orgid", the daily report "con_org".
        this.orgidQfilterColl = this.filterDyCollection(filterInfo, DynamicObjectCollection.class,
                filterInfo.getFilterItem("orgid") != null ? "orgid" : "con_org");
        this.companyQFilterColl = this.filterDyCollection(filterInfo, DynamicObjectCollection.class, "company");
        this.departmentQFilterColl = this.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_adminorg");
        this.attperinfQFilterColl = this.filterDyCollection(filterInfo, DynamicObjectCollection.class, "attperinf");
        this.affiliateadminorgQFilterColl = AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_affiliateadminorg");
        this.empgroupQFilterColl = AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_empgroup");

    }

    /**
     * Returns null when the filter has no item under key. The cast to T is unchecked and erased,
     * so a value of the wrong type fails only where the result is assigned or used.
     */
    public <T> T filterDyCollection(FilterInfo filterInfo, Class<T> clazz, String key) {
        T res = null;
        final FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo != null) {
            res = (T) filterItemInfo.getValue();
        }
        return res;
    }

    /**
     * Collects each selected row's primary key into one IN condition on key. A null or empty
     * selection adds nothing, so that filter stays open rather than matching no rows.
     */
    public void addQFilter(DynamicObjectCollection selection, String key, List<QFilter> qFilters) {
        if (selection != null && !selection.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject selected : selection) {
                list.add(selected.getPkValue());
            }
            qFilters.add(new QFilter(key, QCP.in, list));
        }
    }

    /**
     * 考勤人员特殊处理
     */
    public void addAttPerInfQFilters(DynamicObjectCollection selection, String key, List<QFilter> qFilters) {
        // A null selection adds no condition. An empty one yields an empty id list, which the
        // emptiness check below also skips.
        if (selection == null) {
            return;
        }
        // Reads the "id" property with getLong, rather than the primary key as the generic
        // addQFilter does.
        final List<Long> fileBoIds = selection.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(fileBoIds)) {
            qFilters.add(new QFilter(key, QCP.in, fileBoIds));
        }
    }

    public void addQFilter(String strQFilters, String key, List<QFilter> qFilters) {
        // A blank value, or the number of AttrecordOperEnmus.ALL, means no restriction; any other
        // value becomes an equality condition.
        if (StringUtils.isNotBlank(strQFilters) && !strQFilters.equals(AttrecordOperEnmus.ALL.getNumber())) {
            qFilters.add(new QFilter(key, QCP.equals, strQFilters));
        }
    }

    /**
     * 列头显示样式
     */
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink, Map<String, Integer> typeMap) {
        ReportColumn reportColumn = new ReportColumn();
        // 设置标题对齐
        ColumnStyle style = new ColumnStyle();
        style.setTextAlign("center");
        reportColumn.setStyle(style);
        // 列标题
        reportColumn.setCaption(caption);
        // 字段
        reportColumn.setFieldKey(fieldVal);
        // Numeric types also show zero values instead of blanks. Any type not listed, including
        // the text "null" produced by String.valueOf on a missing value, falls back to "text".
        switch (fieldType) {
            case "amount":
                reportColumn.setFieldType("amount");
                reportColumn.setZeroShow(true);
                break;
            case "decimal":
                reportColumn.setFieldType("decimal");
                reportColumn.setZeroShow(true);
                // The scale is looked up by column key; for example, fieldVal "a1" with typeMap
                // {"a1"=2} gives two decimal places. Without an entry, the column keeps its
                // default scale.
                if (typeMap.get(fieldVal) != null) {
                    reportColumn.setScale(typeMap.get(fieldVal));
                }
                break;
            case "integer":
                reportColumn.setFieldType("integer");
                reportColumn.setZeroShow(true);
                break;
            case "date":
                reportColumn.setFieldType("date");
                break;
            case "checkbox":
                reportColumn.setFieldType("checkbox");
                break;
            default:
                reportColumn.setFieldType("text");
                break;
        }
        reportColumn.setHideSingleColumnRow(false);
        // Every column gets the same fixed width, whatever its type.
        reportColumn.setWidth(new LocaleString("200px"));
        reportColumn.setHyperlink(isHyperlink);
        return reportColumn;
    }

    public String apendSql(String column) {
        // column is spliced in verbatim as both the tested expression and the alias, so it must be a
        // plain column name. '1' shows a check mark; anything else, including null, shows a blank.
        return " CASE WHEN " + column + " IS NOT NULL AND " + column + " = '1'  THEN ' √ ' ELSE ' ' END AS " + column;
    }

    /**
     * Maps the flag to the codes '1' for set and '2' for anything else, null included; the result
     * is aliased back to the column name.
     */
    public String apendSqlForFrozen(String column) {
        return " CASE WHEN " + column + " IS NOT NULL AND " + column + " = '1'  THEN '1' ELSE '2' END AS " + column;
    }

    /**
     * '1' shows the localized "locked" text and '2' the "unlocked" text; every other value, null
     * included, shows "partly locked". The texts are placed inside single quotes in the SQL.
     */
    public String apendSqlForLock(String column) {
        String lock = ResManager.loadKDString("已锁定", "AttReportPlugin_1", "wtc-wtte-report");
        String noLock = ResManager.loadKDString("未锁定", "AttReportPlugin_2", "wtc-wtte-report");
        String partLock = ResManager.loadKDString("部分锁定", "AttReportPlugin_3", "wtc-wtte-report");
        return " CASE WHEN " + column + " IS NOT NULL AND " + column + " = '1'  THEN '" + lock + "' WHEN " + column + " IS NOT NULL AND " + column + " = '2' THEN '" + noLock + "' ELSE '" + partLock + "' END AS " + column;
    }

    /**
     * Same three-way mapping as apendSqlForLock, with sealed, unsealed and partly sealed texts.
     */
    public String apendSqlForStorage(String column) {
        String seal = ResManager.loadKDString("已封存", "AttReportPlugin_4", "wtc-wtte-report");
        String noSeal = ResManager.loadKDString("未封存", "AttReportPlugin_5", "wtc-wtte-report");
        String partSeal = ResManager.loadKDString("部分封存", "AttReportPlugin_6", "wtc-wtte-report");
        return " CASE WHEN " + column + " IS NOT NULL AND " + column + " = '1'  THEN '" + seal + "' WHEN " + column + " IS NOT NULL AND " + column + " = '2' THEN '" + noSeal + "' ELSE '" + partSeal + "' END AS " + column;
    }

    /**
     * Strips the "RowMeta[" prefix, every "]" and every space, so a row meta printing as
     * RowMeta[a, b] becomes "a,b".
     */
    public String getRowMetaStr(DataSet dataSet) {
        return dataSet.getRowMeta().toString().replace("RowMeta[", "").replace("]", "").replace(" ", "");
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // The columns built by the superclass are kept only as a container; columns() clears and
        // refills the list.
        List<AbstractReportColumn> reportColumns = super.getColumns(columns);

        this.columns(reportColumns);
        return reportColumns;
    }

    protected void columns(List<AbstractReportColumn> reportColumns) {
        //自定义列
        LinkedHashMap<String, Object> displayMap = (LinkedHashMap)this.getQueryParam().getCustomParam();
        reportColumns.clear();
        //获取列,创建列
        for (Map.Entry<String, Object> mapEntry : displayMap.entrySet()) {
            Map<String, Object> map = (Map<String, Object>)mapEntry.getValue();
            // Entries marked "sorttype" only drive ordering in sortData and never become visible
            // columns.
            if ("sorttype".equals(map.get("fieldSourceType"))) {
                continue;
            }
            String key = String.valueOf(map.get("number"));
            String fieldType = String.valueOf(map.get("fieldtype"));
            // A missing flag becomes the text "null", which parseBoolean reads as false, so absent
            // settings default to off.
            boolean isHyperlink = Boolean.parseBoolean(String.valueOf(map.get("ishyperlink")));
            boolean freeze = Boolean.parseBoolean(String.valueOf(map.get("freeze")));
            boolean isHide = Boolean.parseBoolean(String.valueOf(map.get("isHide")));
            String fieldSourceType = String.valueOf(map.get("fieldSourceType"));
            // The person name column is handled on its own, so that it can always be a hyperlink
            // and can reuse a column group.
            if ("personid.name".equals(key)) {
                genAttPersonNameColumns(reportColumns, map, key, fieldType, freeze, isHide);
            }else {
                final String name = String.valueOf(map.get("name"));
                final String number = String.valueOf(map.get("number"));
                ReportColumn column;
                if ("attiem".equals(fieldSourceType)) {
                    column = createRptColumn(new LocaleString(name), number, fieldType, isHyperlink, this.attItemTypeMap);
                } else {
                    column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, isHyperlink, this.attItemTypeMap);
                }
                column.setFreeze(freeze);
                column.setHide(isHide);
                reportColumns.add(column);
            }
        }
    }

    /**
     * If the list already starts with a ReportColumnGroup, that group is reused and re-added.
     * Otherwise a plain hyperlink column is added for the person name, even when ishyperlink is
     * false.
     */
    private void genAttPersonNameColumns(List<AbstractReportColumn> reportColumns, Map<String, Object> map, String key, String fieldType, boolean freeze, boolean isHide) {
        ReportColumnGroup reportColumnGroup = null;
        if (!reportColumns.isEmpty() && (reportColumns.get(0)) instanceof ReportColumnGroup) {
            reportColumnGroup = (ReportColumnGroup) reportColumns.get(0);
        }
        if (reportColumnGroup == null) {
            final ReportColumn column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, true, this.attItemTypeMap);
            column.setFreeze(freeze);
            column.setHide(isHide);
            reportColumns.add(column);
        } else {
            //需要根据是否业务冻结字段从列中移除业务冻结列
            final List<AbstractReportColumn> children = reportColumnGroup.getChildren();

            // The group's second child is the business-freeze column, so the group is expected to
            // have at least two children. It is dropped only when the system parameter is
            // explicitly FALSE; a null result keeps it.
            if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
                //移除业务冻结列
                children.remove(1);
            } else {
                ((ReportColumn) children.get(1)).setFreeze(freeze);
            }

            // The first child is the name column; it takes the configured caption and freeze
            // setting and is always a hyperlink.
            ReportColumn reportColumn = (ReportColumn) children.get(0);
            reportColumn.setHyperlink(true);
            reportColumn.setFreeze(freeze);
            reportColumn.setCaption(new LocaleString(String.valueOf(map.get("name"))));
            reportColumns.add(reportColumnGroup);
        }
    }

    /**
     * 排序
     */
    protected DataSet sortData(DataSet dataSet) {
        // Map iteration order sets sort priority: {"a"="1", "b"="0"} yields "a desc" then "b asc".
        List<String> sortList = new ArrayList<>(this.sortColMap.size());
        for (Map.Entry<String, String> mapEntry : this.sortColMap.entrySet()) {
            final String key = mapEntry.getKey();
            final String value = mapEntry.getValue();
            // A value other than "0" or "1" leaves the direction empty, so that column is ordered
            // with the DataSet's default direction.
            String sortType = "";
            if ("0".equals(value)) {
                sortType = "asc";
            } else if ("1".equals(value)) {
                sortType = "desc";
            }
            // Joins the key, a space and the direction into one order expression.
            sortList.add(WTCStringUtils.joinStr(new String[]{key, " ", sortType}));
        }
        return dataSet.orderBy(sortList.toArray(new String[0]));
    }
}
