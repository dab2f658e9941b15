// Host platform stand-in: a join of two DataSets on equal fields, giving the selected fields of both sides.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.host.Values;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> keys = new ArrayList<>();
    private List<Expr.Item> leftFields;
    private List<Expr.Item> rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    /** The fields of each side that the result keeps ("name" or "name as alias"), left ones first. */
    public JoinDataSet select(String[] leftSelects, String[] rightSelects) {
        leftFields = Expr.items(String.join(",", leftSelects));
        rightFields = Expr.items(String.join(",", rightSelects));
        return this;
    }

    /** Each left row with each right row whose key fields equal its own (a null key matches nothing). */
    public DataSet finish() {
        // Only an inner join runs in this stub, and any other join type throws here, unlike the
        // host platform, whose joins also include outer joins.
        if (type != JoinType.INNER) {
            throw new UnsupportedOperationException("join " + type);
        }
        List<Expr.Item> lefts = leftFields != null ? leftFields : all(left);
        List<Expr.Item> rights = rightFields != null ? rightFields : all(right);
        List<Object[]> rightRows = right.rest();
        List<Object[]> result = new ArrayList<>();
        for (Object[] l : left.rest()) {
            for (Object[] r : rightRows) {
                if (matches(l, r)) {
                    Object[] one = new Object[lefts.size() + rights.size()];
                    for (int i = 0; i < lefts.size(); i++) {
                        one[i] = lefts.get(i).getExpr().eval(left.reader(l));
                    }
                    for (int i = 0; i < rights.size(); i++) {
                        one[lefts.size() + i] = rights.get(i).getExpr().eval(right.reader(r));
                    }
                    result.add(one);
                }
            }
        }
        List<Field> fields = new ArrayList<>();
        lefts.forEach(item -> fields.add(new Field(item.getName())));
        rights.forEach(item -> fields.add(new Field(item.getName())));
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), result);
    }

    private boolean matches(Object[] l, Object[] r) {
        for (String[] key : keys) {
            Object a = l[left.getRowMeta().index(key[0])];
            Object b = r[right.getRowMeta().index(key[1])];
            if (a == null || b == null || !Values.same(a, b)) {
                return false;
            }
        }
        return true;
    }

    private static List<Expr.Item> all(DataSet set) {
        return Expr.items(String.join(",", Arrays.stream(set.getRowMeta().getFields()).map(Field::getName).toArray(String[]::new)));
    }
}
