/*
 * Fills in display columns for a page of exception-record list rows after the base list provider
 * has loaded them. getData first adds a time unit column and sets it from the units of each row's
 * items. It then loads the matching exception records and the current versions of their linked
 * processes. From those it fills two operation columns with localized labels. Columns are
 * registered on the row entity type through the first row before any value is set, so the work
 * runs only for a non-empty page.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.common.constants.ExRecordConstants;

/**
 * 异常记录列表-数据提供类
 */
public class ExRecordProvider extends ListDataProvider implements ExRecordConstants {
    /**
     * Two query helpers, one for processes and one for exception records, both used by getData to
     * load data that the list rows do not carry.
     */
    private static final HRBaseServiceHelper EXPROCESS_SERVICE_HELPER = new HRBaseServiceHelper("wtp_exprocess");
    private static final HRBaseServiceHelper RECORD_SERVICE_HELPER = new HRBaseServiceHelper("wtte_exrecord");
    /**
     * OPS and OPVALUES are parallel arrays: when a record has no current process, column OPS[i]
     * gets the label of code OPVALUES[i].
     */
    private static String[] OPS = new String[] {"operationone", "operationtwo"};
    private static String[] OPVALUES = new String[] {"1020_S", "1050_S"};
    /**
     * Maps operation codes to localized labels; any code missing from the map yields a null label.
     */
    private static Map<String, String> MAP_OPTEXT = new HashMap<>(4);
    /**
     * Keyed by the unit strings that getData looks up through AttitemUnitEnum.
     */
    private static Map<String, String> MAP_TIMEUNIT = new HashMap<>(5);
    private static String SYSTEMTYPE = "wtc-wtte-formplugin";

    static {
        MAP_OPTEXT.put("1020_S", ResManager.loadKDString("休假", "ExRecordProvider_0", SYSTEMTYPE, new Object[0]));
        MAP_OPTEXT.put("1050_S", ResManager.loadKDString("补签", "ExRecordProvider_1", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("second", ResManager.loadKDString("秒", "ExRecordProvider_2", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("minute", ResManager.loadKDString("分钟", "ExRecordProvider_3", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("hour", ResManager.loadKDString("小时", "ExRecordProvider_4", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("day", ResManager.loadKDString("天", "ExRecordProvider_5", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("time", ResManager.loadKDString("次", "ExRecordProvider_6", SYSTEMTYPE, new Object[0]));
    }

    public ExRecordProvider() {
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // Returning early matters because setColumnValueByNumber reads rows.get(0) to register
        // columns.
        if (rows.isEmpty()) {
            return rows;
        } else {
            // The column is added to the row type before row.set writes timeunit below.
            setColumnValueByNumber(rows, "timeunit");
            rows.forEach((row) -> {
                //获取当前行的异常项，并找出异常项的时间单位
                DynamicObjectCollection collection = row.getDynamicObjectCollection("originitemvid");
                if (!collection.isEmpty()) {
                    Set<String> units = collection.stream().map((dyn) -> {
                        return dyn.getDynamicObject("fbasedataid").getString("unit");
                    }).collect(Collectors.toSet());
                    // The checks run from the finest unit to the coarsest, so the first match
                    // wins. A row whose items use minute and day shows the minute label. If no
                    // unit matches, timeunit is left unset.
                    if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.SECOND.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.MINUTE.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.HOUR.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.DAY.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.DAY.getUnit()));
                    } else if (units.contains(AttitemUnitEnum.TIME.getUnit())) {
                        row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.TIME.getUnit()));
                    }

                }
            });
            Set<Long> recordIds = rows.stream().map((col) -> {
                return col.getLong("id");
            }).collect(Collectors.toSet());
            // The list rows lack the process, item and attribute ids, so the records for this page
            // are queried by id.
            QFilter qFilter = new QFilter("id", "in", recordIds);
            DynamicObject[] records =
                RECORD_SERVICE_HELPER.query("id,exprocessid,attitemid,exattributeid", new QFilter[] {qFilter});
            int recordCount = records.length;
            Map<Long, DynamicObject> recordMap = new HashMap(recordCount);
            Set<Long> processIds = new HashSet(recordCount);

            for (DynamicObject record : records) {
                recordMap.put(record.getLong("id"), record);
                processIds.add(record.getLong("exprocessid_id"));
            }

            // Processes are matched on boid and limited to the current version. processMap is then
            // keyed by boid, which lines up with each record's exprocessid_id.
            qFilter = new QFilter("boid", "in", processIds);
            DynamicObject[] processArray =
                EXPROCESS_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[] {qFilter, new QFilter("iscurrentversion", "=", true)});
            int processCount = processArray.length;
            Map<Long, DynamicObject> processMap = new HashMap(processCount);

            for (DynamicObject process : processArray) {
                processMap.put(process.getLong("boid"), process);
            }

            // Registers both operation columns on the row type before setOperations or the default
            // branch writes them.
            for (int i = 0; i < OPS.length; i++) {
                setColumnValueByNumber(rows, OPS[i]);
            }
            rows.forEach((data) -> {
                DynamicObject exRecord = recordMap.get(data.getLong("id"));
                // Rows with no loaded record, or with a record id of zero, keep their operation
                // columns unset.
                if (!HRObjectUtils.isEmpty(exRecord) && exRecord.getLong("id") != 0L) {
                    DynamicObject process = processMap.get(exRecord.getLong("exprocessid_id"));
                    // With no current process, the defaults apply: operationone gets the label of
                    // 1020_S and operationtwo the label of 1050_S.
                    if (HRObjectUtils.isEmpty(process)) {
                        for (int i = 0; i < OPS.length; i++) {
                            data.set(OPS[i], MAP_OPTEXT.get(OPVALUES[i]));
                        }
                    } else {
                        DynamicObjectCollection entry = process.getDynamicObjectCollection("entryentity");
                        long itemId = exRecord.getLong("attitemid.id");
                        long exAttributeId = exRecord.getLong("exattributeid.id");
                        // The operation codes come from the process entries that match this
                        // record's item and exception attribute.
                        List<String> operationList = ExRecordService.getRecordOperations(entry, itemId, exAttributeId);
                        setOperations(data, operationList);
                    }

                }
            });
            return rows;
        }
    }

    /**
     * Adds a simple property named by number to the data entity type of the first row. The caller
     * must pass a non-empty collection.
     */
    private void setColumnValueByNumber(DynamicObjectCollection rows, String number) {
        DynamicSimpleProperty columnProp = new DynamicSimpleProperty();
        columnProp.setName(number);
        rows.get(0).getDataEntityType().getProperties().add(columnProp);
    }

    /**
     * Column i gets the label of the i-th operation code. For example, the list ["1050_S"] gives
     * operationone the 1050_S label and operationtwo null. A null or empty list nulls both
     * columns, and codes past the second are ignored.
     */
    private void setOperations(DynamicObject row, List<String> operationList) {
        int count = CollectionUtils.isEmpty(operationList) ? 0 : operationList.size();

        for (int i = 0; i < OPS.length; i++) {
            row.set(OPS[i], count > i ? MAP_OPTEXT.get(operationList.get(i)) : null);
        }

    }
}
