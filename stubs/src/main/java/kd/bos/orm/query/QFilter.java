// Host platform stand-in: a query condition, evaluated in memory against the stand-in's rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;

/**
 * Holds one condition plus its AND/OR nests and, unlike the platform's QFilter, which its ORM
 * turns into SQL run by the database, decides a match itself against rows held in memory: test
 * takes the nests left to right, collect gathers the values at a dotted path (one per entry row on
 * the way), and matches compares each of them with the condition's value by its compare type, so a
 * row passes when any one collected value matches.
 */
public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean deep) {
        if (!deep) {
            return nests;
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    public boolean isJoinSQLFilter() {
        return false;
    }

    public boolean isExpressValue() {
        return false;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets this condition and its nests, taken left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            result = nest.isAnd() ? result && nest.getFilter().test(row) : result || nest.getFilter().test(row);
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return Values.same(1, value);
        }
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object one : found) {
            if (matches(one)) {
                return true;
            }
        }
        return false;
    }

    /** The values at a dotted path; an entry on the way gives one value per entry row. */
    private static void collect(Object at, String path, List<Object> found) {
        if (at instanceof Collection) {
            for (Object one : (Collection<?>) at) {
                collect(one, path, found);
            }
            return;
        }
        if (!(at instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) at;
        if (row.getValues().containsKey(path) || path.indexOf('.') < 0) {
            Object value = row.get(path);
            // An empty reference is stored as id 0, as the host's column holds it: "!= 0" leaves it out.
            if (value == null && row.getValues().get(path) instanceof Number) {
                value = row.getValues().get(path);
            }
            if (value instanceof Collection) {
                for (Object one : (Collection<?>) value) {
                    found.add(one);
                }
            } else {
                found.add(value);
            }
            return;
        }
        int dot = path.indexOf('.');
        Object head = row.get(path.substring(0, dot));
        if (head instanceof DynamicObject || head instanceof Collection) {
            collect(head, path.substring(dot + 1), found);
        } else if ("id".equals(path.substring(dot + 1))) {
            found.add(head);
        }
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return actual != null && value != null && Values.same(actual, value);
            case "!=":
            case "<>":
                return actual == null ? value != null : value == null || !Values.same(actual, value);
            case "<":
                return actual != null && Values.compare(actual, value) < 0;
            case "<=":
                return actual != null && Values.compare(actual, value) <= 0;
            case ">":
                return actual != null && Values.compare(actual, value) > 0;
            case ">=":
                return actual != null && Values.compare(actual, value) >= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && like(String.valueOf(Values.plain(actual)));
            case "not like":
                return actual == null || !like(String.valueOf(Values.plain(actual)));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new UnsupportedOperationException("compare type " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object one : QFilterUtil.getWithoutDuplicateInValues(value)) {
            if (actual != null && one != null && Values.same(actual, one)) {
                return true;
            }
        }
        return false;
    }

    /** As SQL's LIKE: "%" any run of characters, "_" any one, "\" takes the next character as it is. */
    private boolean like(String actual) {
        String pattern = String.valueOf(value);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp.toUpperCase());
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            sb.append(" (").append(Arrays.stream(QFilterUtil.getWithoutDuplicateInValues(value)).map(String::valueOf)
                    .collect(Collectors.joining(","))).append(')');
        } else if (value != null) {
            sb.append(' ').append(value instanceof String ? "'" + value + "'" : value);
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return sb.toString();
    }

    public static class QFilterNest implements Serializable {

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return "AND".equals(op);
        }
    }
}
