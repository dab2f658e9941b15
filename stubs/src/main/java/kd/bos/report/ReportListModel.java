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

    /** The host adds the rows of a query (a batch's after the ones before), reading the set to its end. */
    public void addData(DataSet dataSet) {
        Field[] fields = dataSet.getRowMeta().getFields();
        for (Row row : dataSet) {
            DynamicObject data = new DynamicObject((DynamicObjectType) null);
            for (int i = 0; i < fields.length; i++) {
                data.set(fields[i].getName(), row.get(i));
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
