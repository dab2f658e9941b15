/*
 * Appends rows picked in a field-selection dialog to a scheme entry and skips values the entry
 * already has. Both add methods share addRows, each with its own value key and copied columns. A
 * third method returns a snapshot of the entry's current rows.
 */
package kd.wtc.wtte.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;

/**
 * 显示方案分录的处理：选字段弹窗返回的行带着分录自己的字段标识
 */
public class DisplayFieldHandleUtils {

    /**
     * 追加显示字段，分录中已有的字段值（fieldvalue）跳过
     */
    public static void addEntryEntity(List<DynamicObject> returnData, IDataModel dataModel, String entryName) {
        addRows(returnData, dataModel, entryName, "fieldvalue", "fieldname", "fieldsource");
    }

    /**
     * 追加排序字段，分录中已有的排序字段值（sortvalue）跳过；排序方式取字段默认值
     */
    public static void addSortEntryEntity(List<DynamicObject> returnData, IDataModel dataModel, String entryName) {
        addRows(returnData, dataModel, entryName, "sortvalue", "sortname");
    }

    /**
     * 分录当前各行的快照
     */
    public static List<DynamicObject> getEntryEntityDynamicObjects(IFormView view, String entityName) {
        // The list is new, but the row objects in it are the entry's own.
        return new ArrayList<>(view.getModel().getEntryEntity(entityName));
    }

    private static void addRows(List<DynamicObject> returnData, IDataModel dataModel, String entryName,
                                String valueKey, String... copyKeys) {
        // A null or empty selection leaves the model untouched.
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        // Seeded with the values already in the entry, so both existing values and values repeated
        // in the selection are skipped.
        Set<String> values = new HashSet<>(16);
        for (DynamicObject row : dataModel.getEntryEntity(entryName)) {
            values.add(row.getString(valueKey));
        }
        // Returned rows keep their order; a value repeated in the returned list is added once.
        TableValueSetter setter = new TableValueSetter();
        // The value key is column 0 and copyKeys follow in order, matching the row arrays built
        // below.
        setter.addField(valueKey);
        for (String key : copyKeys) {
            setter.addField(key);
        }
        for (DynamicObject data : returnData) {
            String value = data.getString(valueKey);
            // Null values are dropped, and add returns false for a value already seen. Returned a,
            // b, a with a already in the entry adds only b.
            if (value != null && values.add(value)) {
                Object[] row = new Object[copyKeys.length + 1];
                row[0] = data.get(valueKey);
                for (int i = 0; i < copyKeys.length; i++) {
                    row[i + 1] = data.get(copyKeys[i]);
                }
                setter.addRow(row);
            }
        }
        // When every returned row was skipped, no entry rows are created.
        if (setter.getCount() > 0) {
            dataModel.batchCreateNewEntryRow(entryName, setter);
        }
    }
}
