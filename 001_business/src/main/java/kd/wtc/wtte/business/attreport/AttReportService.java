package kd.wtc.wtte.business.attreport;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.constants.IDetailsDayConst;
import kd.wtc.wtte.common.constants.IDetailsDayConst.FieldSourceType;

/**
 * 考勤报表的列: 考勤项目列名与项目id互转，按字段来源分组报表列
 */
public class AttReportService implements FieldSourceType {

    /** 考勤项目列名前缀: 列名要能用作数据集字段名，不能以数字开头 */
    private static final String ATTITEM_PREFIX = "attitem_";

    private static final String[] SOURCE_TYPES = {FIELDSOURCETYPE_ATTITEM, FIELDSOURCETYPE_NORMAL, FIELDSOURCETYPE_SORT,
            FIELDSOURCETYPE_MANAGINGSCOPE, FIELDSOURCETYPE_DEPEMPJOB, FIELDSOURCETYPE_SORTTYPE};

    /** 考勤项目id -> 报表列名, 如 123 -> attitem_123 */
    public static String attIdApp(long attItemId) {
        return ATTITEM_PREFIX + attItemId;
    }

    /** 报表列名 -> 考勤项目id, 如 attitem_123 -> 123 */
    public static String attIdDel(String column) {
        return column.startsWith(ATTITEM_PREFIX) ? column.substring(ATTITEM_PREFIX.length()) : column;
    }

    /**
     * The query's custom parameter (column key -> column map, see RecordReportBaseFormPlugin) is
     * grouped by fieldSourceType into "attiem", "normal", "sort", "managingscope", "depempjob" and
     * "sorttype"; every group is present, possibly empty, and keeps the column order. Each group
     * maps the column number to its name, except "sorttype", which maps it to the sort method.
     * Normal and sort fields read through personid.managingscope. or personid.depempjob. go to their
     * own groups. Operation columns are left out.
     */
    public static Map<String, Map<String, String>> getAttItemAndColumnMap(ReportQueryParam queryParam) {
        Map<String, Map<String, String>> columnMap = new HashMap<>(SOURCE_TYPES.length);
        for (String sourceType : SOURCE_TYPES) {
            columnMap.put(sourceType, new LinkedHashMap<>(16));
        }
        Object customParam = queryParam.getCustomParam();
        if (!(customParam instanceof Map)) {
            return columnMap;
        }
        for (Object value : ((Map<?, ?>) customParam).values()) {
            if (!(value instanceof Map)) {
                continue;
            }
            Map<?, ?> column = (Map<?, ?>) value;
            String sourceType = String.valueOf(column.get(IDetailsDayConst.FIELDSOURCETYPE));
            String number = String.valueOf(column.get("number"));
            if (FIELDSOURCETYPE_NORMAL.equals(sourceType) || FIELDSOURCETYPE_SORT.equals(sourceType)) {
                if (number.startsWith(IDetailsDayConst.PERSONID_MANAGINGSCOPE)) {
                    sourceType = FIELDSOURCETYPE_MANAGINGSCOPE;
                } else if (number.startsWith(IDetailsDayConst.PERSONID_DEPEMPJOB)) {
                    sourceType = FIELDSOURCETYPE_DEPEMPJOB;
                }
            }
            Map<String, String> group = columnMap.get(sourceType);
            if (group == null) {
                continue;
            }
            Object text = FIELDSOURCETYPE_SORTTYPE.equals(sourceType) ? column.get(IDetailsDayConst.SORTTYPE) : column.get("name");
            group.put(number, text == null ? "" : String.valueOf(text));
        }
        return columnMap;
    }

    /**
     * 考勤项目列的小数位数: 列名 -> 考勤项目的数据精度(dataaccuracy)。
     * The columns carry the item's boid; the current version's accuracy wins over older versions.
     */
    public static Map<String, Integer> queryAttItemTypeMap(Map<String, String> attItemMap) {
        Map<String, Integer> typeMap = new HashMap<>(attItemMap.size());
        if (attItemMap.isEmpty()) {
            return typeMap;
        }
        List<Long> boIds = attItemMap.keySet().stream().map(column -> Long.valueOf(attIdDel(column)))
                .collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] attItems = helper.queryOriginalArray("boid, dataaccuracy, iscurrentversion",
                new QFilter[]{new QFilter("boid", "in", boIds)});
        for (DynamicObject attItem : attItems) {
            String column = attIdApp(attItem.getLong("boid"));
            if (!typeMap.containsKey(column) || attItem.getBoolean("iscurrentversion")) {
                typeMap.put(column, attItem.getInt("dataaccuracy"));
            }
        }
        return typeMap;
    }
}
