/*
 * Builds attendance report data sets: grouped key queries, per-item sums over daily records and
 * period totals, and the layout of detail rows under a total row. Each public query first rejects
 * a null or all-null filter array. It then asks isFilterCross whether any filter touches a dotted
 * property or a field listed in splitMap. If so, it queries through HRBaseServiceHelper and groups
 * in memory; otherwise QFilterConverter turns the filters into a parameterized where clause over
 * column aliases, and DB.queryDataSet runs it as SQL. convertSumRow, localCommonSet and
 * formatFirstRowSum then shape the results for display.
 */
package kd.wtc.wtte.business.attreport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterUtil;
import kd.bos.orm.query.QParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class ReportListHelper {
    /**
     * Shared instance from WTCAppContextHelper.getBean, with the no-argument constructor given as
     * the way to build it.
     */
    public static final ReportListHelper INSTANCE = WTCAppContextHelper.getBean(ReportListHelper.class, ReportListHelper::new);

    /**
     * Maps an entity name to lower-case property names; a filter on any of them forces the ORM
     * path. init is the only writer and adds only wtctd_attperiodtotal, so for other entities only
     * dotted properties count as crossing.
     */
    private Map<String, Set<String>> splitMap;

    public static ReportListHelper getInstance() {
        return INSTANCE;
    }

    public ReportListHelper() {
        init();
    }

    private void init() {
        splitMap = new HashMap<>();
        // Names are stored lower-case because isFilterCross lower-cases the filter property before
        // the lookup.
        Set<String> splitFields = splitMap.computeIfAbsent("wtctd_attperiodtotal", values -> new HashSet<String>());
        splitFields.addAll(Arrays.asList(new String[]{"attfileid", "reckonerid", "attfilevid",
                "managingscopeid", "managescopeid", "managescopevid", "affiliateadminorgid", "affiliateadminorgvid",
                "empgroup", "dependencyid", "dependencytypeid", "agreedworkplaceid", "workplaceid"}));
    }

    /**
     * A leading "group by" keyword is stripped, the rest is split on commas, and each trimmed,
     * lower-cased name is mapped to its column alias. For example, "group by A, b" becomes the
     * aliases of "a" and "b", joined by ", ".
     */
    private String grouping(Map<String, String> kv, String groupBy) {
        // The pattern ignores case and needs whitespace after "by", so both "GROUP BY a" and
        // "group by a" are stripped, and text without the prefix passes unchanged.
        String tmp = groupBy.replaceFirst("(?i)^\\s*group\\s+by\\s", "");
        String[] split = tmp.split(",");
        List<String> fields = Arrays.stream(split).map(s -> kv.get(s.trim().toLowerCase())).collect(Collectors.toList());
        return String.join(", ", fields);
    }

    /**
     * A leading "order by" keyword is stripped. Each item must be either "name" or "name
     * direction"; any other token count throws. For example, "attitemid desc" becomes the alias
     * of attitemid followed by " desc".
     */
    private String ordering(Map<String, String> kv, String orderBy) {
        String tmp = orderBy.replaceFirst("(?i)^\\s*order\\s+by\\s", "");
        String[] split = tmp.split(",");
        List<String> fields = Arrays.stream(split).map(s -> {
            // Tokens are split on a single space, so "a  desc" with two spaces yields three parts
            // and is rejected.
            String[] parts = s.trim().split(" ");
            if (parts.length != 1 && parts.length != 2) {
                throw new KDBizException(orderBy + " error");
            }
            return parts.length == 1 ? kv.get(s.trim().toLowerCase()) : kv.get(parts[0].trim().toLowerCase()) + " " + parts[1].toLowerCase();
        }).collect(Collectors.toList());
        return String.join(", ", fields);
    }

    /**
     * ORM path for batchDataSet: groupBy doubles as the select list and orderBy as the query
     * order, then the rows are grouped in memory on the same names.
     */
    private DataSet ormGroupDataSet(IDataEntityType dataEntityType, String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DataSet rows = helper.queryDataSet(this.getClass().getName() + ".ormAttRecordDataSet", groupBy, filters, orderBy);
        // The selected fields are exactly the grouping keys, so the result holds one row per
        // distinct combination, ordered after grouping, matching the SQL path.
        String[] names = Arrays.stream(groupBy.split(",")).map(String::trim).toArray(String[]::new);
        GroupbyDataSet groupbyDataSet = rows.groupBy(names);
        return groupbyDataSet.finish().orderBy(orderBy.split(","));
    }

    /**
     * SQL path: grouping and ordering swap property names in groupBy and orderBy for column
     * aliases, and the filters become a where clause whose ? placeholders line up with
     * kv.getValues().
     */
    private DataSet dbGroupDataSet(IDataEntityType dataEntityType, String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
        Map<String, String> fieldMap = dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));
        groupBy = grouping(fieldMap, groupBy);
        orderBy = ordering(fieldMap, orderBy);
        // The alias list serves as both the select list and the group by list, so each result row
        // is one distinct key combination.
        String sql = "select " + groupBy + " from "
                + dataEntityType.getAlias() + " where "
                + kv.getKsql() + " group by " + groupBy + " order by " + orderBy;
        return DB.queryDataSet(this.getClass().getName() + ".dbAttrecordDataSet",
                DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
    }

    // A filter on a referenced property or a split field cannot be turned into plain SQL on the main table
    private boolean isFilterCross(IDataEntityType dataEntityType, QFilter filter) {
        // A dotted property such as "attfileid.name" reaches into a referenced entity, so it is
        // crossing at once.
        if (filter.getProperty().contains(".")) {
            return true;
        }
        String name = dataEntityType.getName();
        Set<String> splitFields = splitMap.get(name);
        if (splitFields != null && splitFields.contains(filter.getProperty().toLowerCase())) {
            return true;
        }
        // Nested filters go through the same two tests; a nest with no filter is skipped.
        List<QFilter.QFilterNest> nests = filter.getNests(true);
        if (CollectionUtils.isEmpty(nests)) {
            return false;
        }
        for (QFilter.QFilterNest nest : nests) {
            if (nest.getFilter() == null) {
                continue;
            }
            if (nest.getFilter().getProperty().contains(".")) {
                return true;
            }
            if (splitFields != null && splitFields.contains(nest.getFilter().getProperty().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries are skipped, and one crossing filter is enough to send the whole query down the
     * ORM path.
     */
    private boolean isFilterCross(IDataEntityType dataEntityType, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (filter != null && isFilterCross(dataEntityType, filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws when the array is null or holds only nulls. The compacted copy stays local, so
     * callers keep passing the original array, and the later steps skip its nulls.
     */
    private void checkFilterEmpty(QFilter[] filters) {
        if (filters == null) {
            throw new KDBizException("filters is null");
        }
        filters = Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new);
        if (filters.length == 0) {
            throw new KDBizException("filters is empty");
        }
    }

    /**
     * Returns one row per distinct groupBy combination of the matching entityNumber rows. groupBy
     * and orderBy are comma-separated property names, and orderBy items may carry a direction.
     */
    public DataSet batchDataSet(String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        checkFilterEmpty(filters);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();
        if (isFilterCross(dataEntityType, filters)) {
            return ormGroupDataSet(dataEntityType, entityNumber, filters, groupBy, orderBy);
        } else {
            return dbGroupDataSet(dataEntityType, entityNumber, filters, groupBy, orderBy);
        }
    }

    /**
     * Passes straight to HRBaseServiceHelper after the same empty-filter check, with no crossing
     * test and no grouping.
     */
    public DataSet queryDataSet(String entityNumber, String selects, QFilter[] filters, String orderBy) {
        checkFilterEmpty(filters);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        return hrBaseServiceHelper.queryDataSet(this.getClass().getName() + ".queryDataSet", selects, filters, orderBy);
    }

    /**
     * Sums valuelong per attitemid in memory after an ORM query on wtdtd_attrecord.
     */
    private DataSet ormSumDataSet(IDataEntityType dataEntityType, QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecord");
        DataSet dataSet = helper.queryDataSet(this.getClass().getName() + ".ormSumDataSet", "attitemid, valuelong", filters);
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"attitemid"});
        groupbyDataSet.sum("valuelong", "valuelong");
        dataSet = groupbyDataSet.finish();
        return dataSet;
    }

    private DataSet dbSumDataSet(IDataEntityType dataEntityType, QFilter[] filters) {
        KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
        // Columns are renamed to attitemid and valuelong so this result has the same column names
        // as ormSumDataSet.
        String sql = "select fattitemid as attitemid, sum(fvaluelong) as valuelong from t_wtdtd_attrecord where "
                + kv.getKsql() + " group by fattitemid";
        return DB.queryDataSet(this.getClass().getName() + ".dbSumDataSet",
                DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
    }

    /**
     * Totals daily records per attendance item as (attitemid, summed valuelong) rows.
     */
    public DataSet sumDailyAttItem(QFilter[] filters) {
        checkFilterEmpty(filters);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecord");
        IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();
        if (isFilterCross(dataEntityType, filters)) {
            return ormSumDataSet(dataEntityType, filters);
        } else {
            return dbSumDataSet(dataEntityType, filters);
        }
    }

    /**
     * Works like sumDailyAttItem but over period totals, summing value per attitemid. The SQL
     * table name comes from the entity alias.
     */
    public DataSet sumTotalAttItem(QFilter[] filters) {
        checkFilterEmpty(filters);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtctd_attperiodtotal");
        IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();
        if (isFilterCross(dataEntityType, filters)) {
            DataSet dataSet = helper.queryDataSet(this.getClass().getName() + ".ormSumDataSet", "attitemid, value", filters);
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"attitemid"});
            groupbyDataSet.sum("value", "value");
            dataSet = groupbyDataSet.finish();
            return dataSet;
        } else {
            KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
            // The names attitemid and value match the columns of the in-memory branch above.
            String sql = "select fattitemid as attitemid, sum(fvalue) as value from  "
                    + dataEntityType.getAlias() + " where "
                    + kv.getKsql() + " group by fattitemid";
            return DB.queryDataSet(this.getClass().getName() + ".dbSumDataSet",
                    DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
        }
    }

    /**
     * Holds a where clause and its bound values, with the values in the order of the ?
     * placeholders.
     */
    private static class KsqlValues {
        String ksql;
        List<Object> values;

        public KsqlValues(String ksql, List<Object> values) {
            this.ksql = ksql;
            this.values = values;
        }

        public String getKsql() {
            return ksql;
        }

        public List<Object> getValues() {
            return values;
        }
    }

    // Turns QFilters into a parameterized where clause on the table's column aliases
    private static class QFilterConverter {
        /**
         * Root of the filter tree to render; its nests are rendered after it.
         */
        private final QFilter baseFilter;
        /**
         * Bound values gathered during convert, in placeholder order; each convert call starts a
         * new list.
         */
        private List<Object> values;
        private IDataEntityType entityType;
        /**
         * Maps property names to column aliases; entityType must be called before convert, or
         * toAlias has no map to read.
         */
        private Map<String, String> fieldMap;

        public QFilterConverter(QFilter delegate) {
            this.baseFilter = delegate;
        }

        private static QFilterConverter of(QFilter filter) {
            return new QFilterConverter(filter);
        }

        /**
         * Joins the non-null filters with and(), each one onto the one before, and converts from
         * the first. The return value of and() is not used, so the chain depends on and()
         * attaching to the filter it is called on. For [a, null, b, c] the base is a.
         */
        private static QFilterConverter of(QFilter[] filters) {
            QFilter filter = null;
            QFilter baseFilter = null;
            for (QFilter qFilter : filters) {
                if (qFilter != null) {
                    if (filter == null) {
                        filter = qFilter;
                        baseFilter = qFilter;
                    } else {
                        filter.and(qFilter);
                        filter = qFilter;
                    }
                }
            }
            return new QFilterConverter(baseFilter);
        }

        public QFilterConverter entityType(IDataEntityType type) {
            this.entityType = type;
            this.fieldMap = entityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));
            return this;
        }

        /**
         * Returns null for a name that has no property on the entity.
         */
        private String toAlias(String name) {
            return fieldMap.get(name);
        }

        private void doConvert(StringBuilder sb, QFilter filter) {
            if (filter.isJoinSQLFilter()) {
                throw new KDBizException("not support join");
            }
            // Computed for every filter but read only by the in branch; it carries the value's
            // distinct entries.
            QParameter params = getInQParameter(filter.getValue());
            String compare = filter.getCP();
            // An express value binds as a single "alias cp ?" term.
            if (filter.isExpressValue()) {
                sb.append(toAlias(filter.getProperty())).append(' ').append(compare);
                sb.append(" ?");
                values.add(filter.getValue());
            } else if (!compare.equalsIgnoreCase("in") && !compare.equalsIgnoreCase("not in")) {
                sb.append(toAlias(filter.getProperty())).append(' ').append(compare);
                // An is-null or is-not-null comparison takes no value.
                if (!compare.equalsIgnoreCase("is null") && !compare.equalsIgnoreCase("is not null")) {
                    sb.append(" ?");
                    values.add(filter.getValue());
                }
            } else {
                // Null here means the value was null or had no distinct entries, so an empty in
                // list is rejected instead of producing "in ()".
                if (params == null) {
                    throw new KDBizException(filter.getProperty() + "  with in condition must input value");
                }
                sb.append(toAlias(filter.getProperty())).append(' ').append(compare);
                Object[] array = params.getParameters();
                List<String> questionMarks = new ArrayList<>(array.length);
                sb.append(" (");
                // Each distinct value gets its own placeholder: values [3, 5] give "alias in (?,
                // ?)" and add 3 and 5 to values.
                for (Object one : array) {
                    values.add(one);
                    questionMarks.add("?");
                }
                sb.append(String.join(", ", questionMarks));
                sb.append(')');
            }
            List<QFilter.QFilterNest> nests = filter.getNests(false);
            if (!nests.isEmpty()) {
                resolveNests(nests, sb, nest -> {
                    sb.append(' ').append(nest.getOp()).append(' ');
                    QFilter nestQFilter = nest.getFilter();
                    // Each nest is converted by a new converter on the same entity type. Its text
                    // is appended just before its values, which keeps the placeholders in order.
                    KsqlValues kv = QFilterConverter.of(nestQFilter).entityType(this.entityType).convert();
                    sb.append(kv.getKsql());
                    values.addAll(kv.getValues());
                    return null;
                });
            }
        }

        /**
         * Adds the nests after the base condition already in sb, inserting parentheses so that
         * mixed and/or joins are evaluated left to right.
         */
        private void resolveNests(List<QFilter.QFilterNest> nests, StringBuilder sb,
                                  Function<QFilter.QFilterNest, Void> nestFun) {
            // withOr is set when at least one nest is an or; allOr stays true only when no nest is
            // an and.
            boolean withOr = false;
            boolean allOr = true;
            for (Iterator nestIter = nests.iterator(); nestIter.hasNext(); ) {
                QFilter.QFilterNest nest = (QFilter.QFilterNest) nestIter.next();
                if (nest.isAnd()) {
                    allOr = false;
                } else {
                    withOr = true;
                }
            }

            // Any or wraps the whole condition, including the base filter already written, in an
            // outer pair of parentheses.
            if (withOr) {
                sb.insert(0, '(');
            }
            if (allOr) {
                // With only or nests the outer pair is enough: a with nests [or b, or c] gives "(a
                // or b or c)", each joiner written as nest.getOp() returns it.
                for (Iterator nestIter = nests.iterator(); nestIter.hasNext(); ) {
                    QFilter.QFilterNest nest = (QFilter.QFilterNest) nestIter.next();
                    nestFun.apply(nest);
                }
            } else {
                boolean preIsAnd = true;
                for (Iterator nextIter = nests.iterator(); nextIter.hasNext(); ) {
                    QFilter.QFilterNest next = (QFilter.QFilterNest) nextIter.next();
                    boolean and = next.isAnd();
                    // When an and follows an or, everything written so far is wrapped so it binds
                    // first: a with nests [or b, and c] gives "((a or b) and c)".
                    if (!preIsAnd && and) {
                        sb.insert(0, '(');
                        sb.append(')');
                    }
                    nestFun.apply(next);
                    preIsAnd = and;
                }
            }
            if (withOr) {
                sb.append(')');
            }
        }

        /**
         * Joins c placeholders with commas and no spaces; for example, c = 3 gives "?,?,?".
         */
        private String multiParamsSQL(int c) {
            StringBuilder sb = new StringBuilder(c * 2);
            for (int i = 0; i < c; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append('?');
            }
            return sb.toString();
        }

        private QParameter getInQParameter(Object value) {
            if (value == null) {
                return null;
            }
            // QFilterUtil.getWithoutDuplicateInValues supplies the distinct values, and null is
            // returned when none remain.
            Object[] params = QFilterUtil.getWithoutDuplicateInValues(value);
            int c = params.length;
            if (c > 0) {
                String sql = multiParamsSQL(c);
                return new QParameter(sql, params);
            }
            return null;
        }

        public KsqlValues convert() {
            // Starts a new value list so that repeated calls don't collect values from earlier
            // runs.
            this.values = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            doConvert(sb, baseFilter);
            return new KsqlValues(sb.toString(), values);
        }
    }

    /**
     * Turns per-item sums into one row laid out by rowMeta. Column 0 of each sum row is the item
     * id and column 1 its sum, keyed by AttReportService.attIdApp of the id. Each field takes the
     * sum stored under its name, or null when none matches. The sum set is read to its end.
     */
    public static Object[] convertSumRow(RowMeta rowMeta, DataSet sumDataSet) {
        Map<String, BigDecimal> sums = new HashMap<>(1);
        while (sumDataSet.hasNext()) {
            Row row = sumDataSet.next();
            // A repeated key keeps the last sum read.
            sums.put(AttReportService.attIdApp(row.getLong(0)), row.getBigDecimal(1));
        }
        Object[] row = new Object[rowMeta.getFields().length];
        Field[] fields = rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            BigDecimal value = sums.get(field.getName());
            row[i] = value;
        }
        return row;
    }

    /**
     * Adds the display columns to the detail rows and, when sumSet is given, puts the formatted
     * total row on top.
     */
    public static DataSet localCommonSet(DataSet dataSet, DataSet sumSet, Map<String, String> fieldMap) {
        // Detail rows leave seq empty; the total row uses it for its label.
        dataSet = dataSet.addField("''", "seq");
        // 行类型=详情
        dataSet = dataSet.addField("1", "rowtype")
                // 查看明细链接
                .addField(ResManager.loadKDString("'核算详情'", "ReportListHelper_2",
                        "wtc-wtte-business", new Object[0]), "viewDetails");
        // 考勤项目字段
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            // Each entry adds a field named by the key and computed from the expression in the
            // value.
            dataSet = dataSet.addField(entry.getValue(), entry.getKey());
        }
        // 添加总计行
        if (sumSet != null) {
            // formatFirstRowSum adds seq, rowtype, viewDetails and the fieldMap keys in the same
            // order as this method, because both walk the same map, so the added columns line up
            // for the union.
            sumSet = formatFirstRowSum(sumSet, fieldMap);
            dataSet = sumSet.union(dataSet);
        }
        // 排序
        dataSet = dataSet.orderBy(new String[]{"rowtype desc"});
        return dataSet;
    }

    /**
     * Marks the sum rows as the total: a localized label in seq, rowtype 2, an empty details link,
     * and an empty string for each fieldMap key.
     */
    public static DataSet formatFirstRowSum(DataSet ds, Map<String, String> fieldMap) {
        String msg = ResManager.loadKDString("全部总计", "ReportListHelper_1",
                "wtc-wtte-business", new Object[0]);
        // The label is wrapped in single quotes so that addField reads it as a string literal,
        // just as "''" gives an empty string.
        ds = ds.addField("'" + msg + "'", "seq");
        ds = ds.addField("2", "rowtype").addField("''", "viewDetails");
        for (String alias : fieldMap.keySet()) {
            ds = ds.addField("''", alias);
        }
        return ds;
    }
}
