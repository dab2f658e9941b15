// Host platform stand-in: ids from the store's counter, and SQL run on an embedded H2 database filled with the store's rows of the tables that the SQL names.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class DB {

    private static final Pattern TABLES = Pattern.compile("\\b(?:from|join)\\s+t_(\\w+)", Pattern.CASE_INSENSITIVE);

    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }

    /**
     * Runs the SQL as it is with its parameters on a fresh H2 database into which the rows of each
     * table named t_<entity> are first copied (column f<field>, a reference as its id, a boolean as '1'/'0').
     */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        // This stub uses dbRoute only in its error message. It runs the SQL on a fresh in-memory
        // H2 database holding copies of the store's rows. Only tables named right after "from" or
        // "join" are copied, and no write reaches the store. The host runs the SQL on the database
        // that the route names.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=VALUE")) {
            Set<String> entities = new LinkedHashSet<>();
            Matcher matcher = TABLES.matcher(sql);
            while (matcher.find()) {
                entities.add(matcher.group(1).toLowerCase(Locale.ROOT));
            }
            for (String entity : entities) {
                copyTable(connection, entity);
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, parameter(params[i]));
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    ResultSetMetaData columns = resultSet.getMetaData();
                    Field[] fields = new Field[columns.getColumnCount()];
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = new Field(columns.getColumnLabel(i + 1));
                    }
                    List<Object[]> rows = new ArrayList<>();
                    while (resultSet.next()) {
                        Object[] row = new Object[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            Object value = resultSet.getObject(i + 1);
                            row[i] = value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
                        }
                        rows.add(row);
                    }
                    return Algo.create(algoKey).createDataSet(rows, new RowMeta(fields));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(dbRoute + " " + sql, e);
        }
    }

    private static Object parameter(Object value) {
        value = Values.plain(value);
        return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
    }

    /** Creates t_<entity> with a column for each field of its type and each value of its rows, and copies the rows. */
    private static void copyTable(Connection connection, String entity) throws SQLException {
        DynamicObjectType type = Metadata.type(entity);
        List<DynamicObject> stored = Store.load(entity);
        Map<String, String> columns = new LinkedHashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        columns.put("id", null);
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof ICollectionProperty)) {
                columns.put(property.getName().toLowerCase(Locale.ROOT), null);
            }
        }
        for (DynamicObject row : stored) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> value : row.getValues().entrySet()) {
                Object one = value.getValue();
                if (one instanceof Collection || value.getKey().contains(".")) {
                    continue;
                }
                String name = value.getKey().toLowerCase(Locale.ROOT);
                one = Values.plain(one);
                values.put(name, one);
                columns.put(name, sqlType(columns.get(name), one));
            }
            rows.add(values);
        }
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (column.getValue() == null) {
                IDataEntityProperty property = type.getProperty(column.getKey());
                boolean id = "id".equals(column.getKey()) || property instanceof BasedataProp;
                column.setValue(id ? "BIGINT" : (property instanceof DateProp ? "TIMESTAMP" : "VARCHAR"));
            }
        }
        List<String> names = new ArrayList<>(columns.keySet());
        StringBuilder create = new StringBuilder("create table t_").append(entity).append(" (");
        StringBuilder insert = new StringBuilder("insert into t_").append(entity).append(" values (");
        for (int i = 0; i < names.size(); i++) {
            create.append(i > 0 ? ", " : "").append('f').append(names.get(i)).append(' ').append(columns.get(names.get(i)));
            insert.append(i > 0 ? ", ?" : "?");
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(create.append(')').toString());
        }
        try (PreparedStatement statement = connection.prepareStatement(insert.append(')').toString())) {
            for (Map<String, Object> row : rows) {
                for (int i = 0; i < names.size(); i++) {
                    Object value = row.get(names.get(i));
                    String sqlType = columns.get(names.get(i));
                    if ("VARCHAR".equals(sqlType) && value != null && !(value instanceof String)) {
                        value = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
                    }
                    statement.setObject(i + 1, parameter(value));
                }
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    /** The column type that holds every value so far: BIGINT, DECFLOAT, TIMESTAMP, else VARCHAR. */
    private static String sqlType(String current, Object value) {
        if (value == null) {
            return current;
        }
        String type;
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            type = "BIGINT";
        } else if (value instanceof Number) {
            type = "DECFLOAT";
        } else if (value instanceof Date) {
            type = "TIMESTAMP";
        } else {
            type = "VARCHAR";
        }
        if (current == null || current.equals(type)) {
            return type;
        }
        boolean numbers = (current.equals("BIGINT") || current.equals("DECFLOAT")) && (type.equals("BIGINT") || type.equals("DECFLOAT"));
        return numbers ? "DECFLOAT" : "VARCHAR";
    }
}
