// Host platform stand-in: queries on the store: plain rows (references as ids) and DataSets.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Expr;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.select(entityName, selectFields, filters, null, -1);
    }

    /**
     * The rows of an entity that meet the filters, in the order given (by the entity's fields), each
     * select item ("a", "a.b", "x as y", "x y", "case when ... end z", "round(v, d) v") one field.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> stored = Store.load(entityName, filters);
        stored.sort(Store.order(orderBys));
        List<Expr.Item> items = Expr.items(selectFields);
        List<Object[]> rows = new ArrayList<>(stored.size());
        for (DynamicObject one : stored) {
            Object[] row = new Object[items.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = items.get(i).getExpr().eval(path -> value(one, path));
            }
            rows.add(row);
        }
        Field[] fields = items.stream().map(item -> new Field(item.getName())).toArray(Field[]::new);
        return Algo.create(algoKey).createDataSet(rows, new RowMeta(fields));
    }

    /** The value at a dotted path, following references; a reference reads as its id. */
    private static Object value(DynamicObject row, String path) {
        Object value;
        int dot = path.indexOf('.');
        if (row.getValues().containsKey(path) || dot < 0) {
            value = row.get(path);
        } else {
            Object head = row.get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return value((DynamicObject) head, rest);
            }
            value = "id".equals(rest) ? head : null;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
