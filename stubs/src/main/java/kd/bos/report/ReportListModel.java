// Host platform stand-in: the rows a report's list shows, each a DynamicObject keyed by the query's field names.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ReportListModel {

    private final List<DynamicObject> rows = new ArrayList<>();

    /** The rows' type: the report form's (the host names it after the form id). */
    private DynamicObjectType rowType;

    public void setRowType(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    /** The host adds the rows of a query (a batch's after the ones before), reading the set to its end. */
    public void addData(DataSet dataSet) {
        Field[] fields = dataSet.getRowMeta().getFields();
        for (Row row : dataSet) {
            DynamicObject data = new DynamicObject(rowType);
            for (int i = 0; i < fields.length; i++) {
                Object value = row.get(i);
                // A date reaches the report's rows as the database gives it (a java.sql.Timestamp).
                data.set(fields[i].getName(), value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)
                        ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : value);
            }
            rows.add(data);
        }
    }

    /** The host empties the list before a new query. */
    public void clear() {
        rows.clear();
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The row at that index (from 0). */
    public DynamicObject getRowData(int row) {
        return rows.get(row);
    }
}
