// Host platform stand-in: a set of rows held in memory, read once from the front (hasNext/next); each operation gives a new DataSet of the rows not yet read.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.host.Values;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int at;

    DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    /** The rows not read yet. */
    List<Object[]> rest() {
        return rows.subList(at, rows.size());
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public boolean hasNext() {
        return at < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new Row(meta, rows.get(at++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    public DataSet copy() {
        return new DataSet(meta, new ArrayList<>(rest()));
    }

    @Override
    public void close() {
        at = rows.size();
    }

    /** A new field whose value is the expression on each row, e.g. addField("'text'", "label"). */
    public DataSet addField(String expression, String name) {
        Expr expr = Expr.parse(expression);
        Field[] fields = Arrays.copyOf(meta.getFields(), meta.getFields().length + 1);
        fields[fields.length - 1] = new Field(name);
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rest()) {
            Object[] one = Arrays.copyOf(row, row.length + 1);
            one[row.length] = expr.eval(reader(row));
            result.add(one);
        }
        return new DataSet(new RowMeta(fields), result);
    }

    /** Reads a row's fields by name. */
    java.util.function.Function<String, Object> reader(Object[] row) {
        return name -> row[meta.index(name)];
    }

    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(this, groupFields == null ? new String[0] : groupFields);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    /** The rows of this set, then those of the other; the fields are this set's, matched by position. */
    public DataSet union(DataSet other) {
        if (other.meta.getFields().length != meta.getFields().length) {
            throw new IllegalArgumentException("union of " + meta + " and " + other.meta);
        }
        List<Object[]> result = new ArrayList<>(rest());
        result.addAll(other.rest());
        return new DataSet(meta, result);
    }

    /** Sorted by "field", "field asc" or "field desc", in turn; nulls first. */
    public DataSet orderBy(String[] orders) {
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (String order : orders) {
            String[] words = order.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            int index = meta.index(words[0]);
            Comparator<Object[]> one = (a, b) -> Values.compare(a[index], b[index]);
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        List<Object[]> result = new ArrayList<>(rest());
        result.sort(comparator);
        return new DataSet(meta, result);
    }

    /** Each different row once, in the order first met. */
    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rest()) {
            if (seen.add(Arrays.asList(row))) {
                result.add(row);
            }
        }
        return new DataSet(meta, result);
    }
}
