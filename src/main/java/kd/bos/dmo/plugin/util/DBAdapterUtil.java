/*
 * Builds database-specific SQL for reading table comments, column comments and column metadata,
 * and maps metadata result sets into RowMetaData lists. A static map, filled once when the class
 * loads, binds MySQL, PostgreSQL, Oracle and SQL Server to one adapter instance each. Every public
 * static method looks up the adapter for the given DBType and delegates to it. getRowMetaData
 * reads the column aliases that getRowMetaDataSql defines for the same DBType, so the ResultSet
 * must come from that adapter's query. Table and schema names are spliced into the SQL text as
 * quoted literals after their quotes are escaped.
 */
package kd.bos.dmo.plugin.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBType;
import kd.bos.dmo.plugin.model.RowMetaData;
import kd.bos.util.StringUtils;

/**
 * @Description DB适配工具类
 **/
public class DBAdapterUtil {

    /**
     * Nothing writes to this map after the static block. A DBType outside the four keys gets null
     * from it, so each facade method then throws NullPointerException.
     */
    private static Map<DBType, AbstractDBAdapter> map = new HashMap<>();

    static {
        map.put(DBType.MySQL, new MySqlAdapter());
        map.put(DBType.PostgreSQL, new PostgreSQLAdapter());
        map.put(DBType.Oracle, new OracleAdapter());
        map.put(DBType.SQLServer, new SQLServerAdapter());
    }

    private DBAdapterUtil() {
    }

    /**
     * Delimiters quote identifiers: a backtick for MySQL and a double quote for the other three
     * adapters. The base-class default is an empty string.
     */
    public static String getLeftDelimiter(DBType dbType) {
        return map.get(dbType).getLeftDelimiter();
    }

    public static String getRightDelimiter(DBType dbType) {
        return map.get(dbType).getRightDelimiter();
    }

    /**
     * Only the Oracle adapter returns true; the others inherit false.
     */
    public static boolean supportHint(DBType dbType) {
        return map.get(dbType).supportHint();
    }

    /**
     * Only the MySQL and Oracle adapters use schema here; the PostgreSQL and SQL Server adapters
     * ignore it.
     */
    public static String getRowMetaDataSql(DBType dbType, String schema, String tableAssociateName) {
        return map.get(dbType).getRowMetaDataSql(schema, tableAssociateName);
    }

    /**
     * Only MySQL filters by schema here. PostgreSQL uses current_schema(), Oracle reads the
     * connected user's USER_TAB_COMMENTS, and SQL Server matches on the object name alone.
     */
    public static String getTableCommentSql(DBType dbType, String schema, String tableAssociateName) {
        return map.get(dbType).getTableCommentSql(schema, tableAssociateName);
    }

    /**
     * There is no schema parameter, so the MySQL query matches TABLE_NAME in every schema in
     * information_schema, and same-named tables elsewhere also return rows.
     */
    public static String getFieldCommentSql(DBType dbType, String tableAssociateName) {
        return map.get(dbType).getFieldCommentSql(tableAssociateName);
    }

    /**
     * The adapter reads the ResultSet to its end but does not close it; closing stays with the
     * caller that ran the query.
     */
    public static List<RowMetaData> getRowMetaData(DBType dbType, String tableAssociateName, ResultSet rs) throws SQLException {
        return map.get(dbType).getRowMetaData(tableAssociateName, rs);
    }

    /**
     * Doubles each single quote so the value stays inside a '...' literal. For example, O'Neil
     * becomes O''Neil. A null passes through, and String.format then prints it as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * MySQL by default also treats backslash as an escape inside string literals, so backslashes
     * are doubled as well as quotes. For example, a\ becomes a\\, which can no longer escape the
     * closing quote.
     */
    private static String escapeMySqlLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Subclasses must supply the three SQL builders and the row mapper. They override the
     * delimiters or supportHint only where they differ from the empty-string and false defaults.
     */
    private static abstract class AbstractDBAdapter {

        public String getSchemaPattern() {
            return "%";
        }

        public String wrapTableAssociateName(String tableAssociateName) {
            return tableAssociateName;
        }

        public String getLeftDelimiter() {
            return "";
        }

        public String getRightDelimiter() {
            return "";
        }

        protected boolean supportHint() {
            return false;
        }

        public abstract String getTableCommentSql(String schema, String tableAssociateName);

        public abstract String getFieldCommentSql(String tableAssociateName);

        public abstract String getRowMetaDataSql(String schema, String tableAssociateName);

        public abstract List<RowMetaData> getRowMetaData(String tableAssociateName, ResultSet rs) throws SQLException;

        /**
         * Matching is case-sensitive: only Y, true and YES give true. Null, empty, lower-case yes
         * or any other text give false. The inputs are the YES/NO, Y/N or 'true'/'false' columns
         * that the adapters' SQL produces.
         */
        protected Boolean parseStrToBoolean(String str) {
            if (StringUtils.isEmpty(str)) {
                return false;
            }

            switch (str) {
                case "Y":
                case "true":
                case "YES":
                    return true;
                case "N":
                case "false":
                case "NO":
                default:
                    return false;
            }
        }
    }

    private static class MySqlAdapter extends AbstractDBAdapter {

        private MySqlAdapter() {
            super();
        }

        @Override
        public String getLeftDelimiter() {
            return "`";
        }

        @Override
        public String getRightDelimiter() {
            return "`";
        }

        @Override
        public String getTableCommentSql(String schema, String tableAssociateName) {
            // The schema and the table name both filter TABLES, so one schema/table pair gives at
            // most one row.
            return String.format("select table_name,table_comment from information_schema.TABLES where TABLE_SCHEMA = '%s' " +
                    "and table_name = '%s'", escapeMySqlLiteral(schema), escapeMySqlLiteral(tableAssociateName));
        }

        @Override
        public String getFieldCommentSql(String tableAssociateName) {
            return String.format("select column_name,column_comment from information_schema.COLUMNS where TABLE_NAME='%s'", escapeMySqlLiteral(tableAssociateName));
        }

        @Override
        public String getRowMetaDataSql(String schema, String tableAssociateName) {
            // These aliases are the contract with getRowMetaData below. A column_key of 'PRI'
            // marks a primary-key column, and find_in_set(...) = 1 holds only when auto_increment
            // is the first comma-separated item in extra. Precision takes numeric_precision for
            // numeric columns, falls back to character_maximum_length for character columns, and
            // is otherwise NULL.
            String sql = "SELECT column_name AS field_name,data_type AS field_type," +
                    "            is_nullable AS nullable_by_str, column_comment AS comment," +
                    "            case when column_key='PRI' " +
                    "            then 'true' " +
                    "            else 'false' " +
                    "           end  " +
                    "            as primaryKeyByStr, " +
                    "           case when find_in_set('auto_increment', extra) = 1 " +
                    "           then 'true' " +
                    "           else 'false' " +
                    "           end " +
                    "            as autoincrementstr, " +
                    "           ifnull(numeric_precision, ifnull(character_maximum_length,null)) as 'precision', " +
                    "           numeric_scale as scale " +
                    "           FROM information_schema.columns WHERE table_schema = '%s' AND table_name = '%s'";
            return String.format(sql, escapeMySqlLiteral(schema), escapeMySqlLiteral(tableAssociateName));
        }


        @Override
        public List<RowMetaData> getRowMetaData(String tableAssociateName, ResultSet rs) throws SQLException {
            // Returns an empty list, not null, when the query found no columns, for example for a
            // table that does not exist.
            List<RowMetaData> list = new ArrayList<>(16);
            while (rs.next()) {
                RowMetaData rowMetaData = new RowMetaData();
                rowMetaData.setFieldName(rs.getString("field_name"));
                // JDBC matches column labels case-insensitively, so field_Type finds the
                // field_type alias here and in the other adapters.
                rowMetaData.setFieldType(rs.getString("field_Type"));
                rowMetaData.setPrimaryKey(parseStrToBoolean(rs.getString("primaryKeyByStr")));
                rowMetaData.setAutoIncrement(parseStrToBoolean(rs.getString("autoincrementstr")));
                // is_nullable holds YES or NO, which parseStrToBoolean maps to true or false.
                rowMetaData.setNullable(parseStrToBoolean(rs.getString("nullable_by_str")));
                rowMetaData.setComment(rs.getString("comment"));
                // character_maximum_length can exceed int range, so it is read as a long and
                // capped. For example, a longtext length of 4294967295 becomes 2147483647. A NULL
                // precision reads as 0.
                rowMetaData.setPrecision((int) Math.min(rs.getLong("precision"), Integer.MAX_VALUE));
                // scale is NULL for non-numeric columns, and getInt turns that into 0.
                rowMetaData.setScale(rs.getInt("scale"));
                rowMetaData.setTableName(tableAssociateName);
                list.add(rowMetaData);
            }
            return list;
        }
    }

    private static class PostgreSQLAdapter extends AbstractDBAdapter {

        private PostgreSQLAdapter() {
            super();
        }

        @Override
        public String getLeftDelimiter() {
            return "\"";
        }

        @Override
        public String getRightDelimiter() {
            return "\"";
        }

        @Override
        public String getTableCommentSql(String schema, String tableAssociateName) {
            // The schema argument is unused. The lookup is limited to current_schema() through
            // to_regnamespace, and obj_description gives the table's comment, or NULL when it has
            // none.
            return String.format("select distinct relname as table_name,cast(obj_description(c.oid) as varchar) as table_comment " +
                    "from pg_class c where c.relname = '%s' and c.relnamespace = to_regnamespace(current_schema());", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getFieldCommentSql(String tableAssociateName) {
            // attnum > 0 skips system columns, which have non-positive numbers. atttypid > 0 skips
            // dropped columns, whose type id is zero.
            return String.format("SELECT a.attname AS column_name, col_description (a.attrelid, a.attnum) AS column_comment " +
                    "FROM pg_class c, pg_attribute a " +
                    "WHERE a.attrelid = c.oid and a.attnum > 0 and a.atttypid >0 and c.relname = '%s' and c.relnamespace = to_regnamespace(current_schema())", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getRowMetaDataSql(String schema, String tableAssociateName) {
            // The table name fills both %s slots, which is why the same argument is passed twice
            // below. The type 'character varying' is reported as varchar. The key flag is 'Y' when
            // the left join on the constraint of type 'p' finds the column, matched through
            // conkey[1], the first column of that constraint, and 'N' otherwise.
            String sql = "SELECT bas.*, CASE WHEN COALESCE(pk.pk_column_name, '') = '' THEN 'N' ELSE 'Y' END AS primarykeybystr FROM" +
                    "            (SELECT column_name AS field_name, CASE WHEN data_type = 'character varying' THEN 'varchar' ELSE data_type END AS field_type, is_nullable AS nullable_by_str" +
                    "            FROM information_schema.columns" +
                    "            WHERE table_name ='%s' AND table_schema = current_schema()) bas" +
                    "            LEFT JOIN (SELECT pg_attribute.attname AS pk_column_name FROM pg_constraint" +
                    "                INNER JOIN pg_class ON pg_constraint.conrelid = pg_class.oid" +
                    "                INNER JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid AND pg_attribute.attnum = pg_constraint.conkey [1]" +
                    "                WHERE pg_class.relname = '%s' AND pg_class.relnamespace = to_regnamespace(current_schema()) AND pg_constraint.contype = 'p'" +
                    "            ) pk ON pk.pk_column_name = bas.field_name;";
            return String.format(sql, escapeLiteral(tableAssociateName), escapeLiteral(tableAssociateName));
        }

        @Override
        public List<RowMetaData> getRowMetaData(String tableAssociateName, ResultSet rs) throws SQLException {
            List<RowMetaData> list = new ArrayList<>(16);
            while (rs.next()) {
                RowMetaData rowMetaData = new RowMetaData();
                // This query selects no comment, precision, scale or auto-increment columns, so
                // those RowMetaData fields are left unset.
                rowMetaData.setFieldName(rs.getString("field_name"));
                rowMetaData.setFieldType(rs.getString("field_Type"));
                rowMetaData.setPrimaryKey(parseStrToBoolean(rs.getString("primaryKeyByStr")));
                // is_nullable holds YES or NO and the key flag holds Y or N; parseStrToBoolean
                // handles both forms.
                rowMetaData.setNullable(parseStrToBoolean(rs.getString("nullable_by_str")));
                rowMetaData.setTableName(tableAssociateName);
                list.add(rowMetaData);
            }
            return list;
        }
    }

    private static class OracleAdapter extends AbstractDBAdapter {
        private OracleAdapter() {
            super();
        }

        @Override
        protected boolean supportHint() {
            return true;
        }

        @Override
        public String getLeftDelimiter() {
            return "\"";
        }

        @Override
        public String getRightDelimiter() {
            return "\"";
        }

        @Override
        public String getTableCommentSql(String schema, String tableAssociateName) {
            // Reads USER_TAB_COMMENTS, so only tables owned by the connected user are found, and
            // the schema argument is unused.
            return String.format("SELECT TABLE_NAME, comments as table_comment FROM USER_TAB_COMMENTS where TABLE_NAME = '%s'", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getFieldCommentSql(String tableAssociateName) {
            // USER_COL_COMMENTS likewise limits the lookup to the connected user's tables.
            return String.format("SELECT COLUMN_NAME, COMMENTS as column_comment FROM USER_COL_COMMENTS WHERE TABLE_NAME ='%s'", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getRowMetaDataSql(String schema, String tableAssociateName) {
            // The four %s slots are, in order, the constraint owner, constraint table, column
            // table and column owner, which is why the arguments below run schema, table, table,
            // schema. Precision falls back to DATA_LENGTH when DATA_PRECISION is NULL; for
            // example, a VARCHAR2(100) column gets 100. The comment alias is double-quoted because
            // COMMENT is an Oracle reserved word. Rows come back in COLUMN_ID order.
            String sql = "SELECT t.COLUMN_NAME AS field_name, t.DATA_TYPE AS field_type, t.data_scale as scale, " +
                    "case when t.DATA_PRECISION is null then t.DATA_LENGTH else t.DATA_PRECISION end as precision, " +
                    "t.NULLABLE AS nullable_by_str, c.COMMENTS \"comment\", CASE WHEN i.COLUMN_NAME IS NOT NULL THEN 'true' ELSE 'false' END AS primaryKeyByStr " +
                    "FROM all_tab_columns t " +
                    "LEFT JOIN( SELECT DISTINCT t1.column_name FROM all_ind_columns t1 " +
                    "\t\tINNER JOIN all_constraints t2 ON t1.index_name = t2.index_name " +
                    "WHERE t2.owner = '%s' AND t2.table_name = '%s' AND t2.constraint_type = 'P') i ON t.column_name = i.column_name, " +
                    "all_col_comments c " +
                    "WHERE t.table_name = c.table_name AND t.column_name = c.column_name " +
                    " AND t.owner = c.owner AND t.table_name = '%s' AND t.owner = '%s' ORDER BY t.COLUMN_ID";
            String escapedSchema = escapeLiteral(schema);
            String escapedTable = escapeLiteral(tableAssociateName);
            return String.format(sql, escapedSchema, escapedTable, escapedTable, escapedSchema);
        }

        @Override
        public List<RowMetaData> getRowMetaData(String tableAssociateName, ResultSet rs) throws SQLException {
            List<RowMetaData> list = new ArrayList<>(16);
            while (rs.next()) {
                RowMetaData rowMetaData = new RowMetaData();
                rowMetaData.setFieldName(rs.getString("field_name"));
                rowMetaData.setFieldType(rs.getString("field_Type"));
                rowMetaData.setPrimaryKey(parseStrToBoolean(rs.getString("primaryKeyByStr")));
                // NULLABLE holds Y or N, which parseStrToBoolean maps directly.
                rowMetaData.setNullable(parseStrToBoolean(rs.getString("nullable_by_str")));
                rowMetaData.setComment(rs.getString("comment"));
                // getInt yields 0 when precision or scale is NULL.
                rowMetaData.setPrecision(rs.getInt("precision"));
                rowMetaData.setScale(rs.getInt("scale"));
                rowMetaData.setTableName(tableAssociateName);
                list.add(rowMetaData);
            }
            return list;
        }
    }

    private static class SQLServerAdapter extends AbstractDBAdapter {

        private SQLServerAdapter() {
            super();
        }

        @Override
        public String getLeftDelimiter() {
            return "\"";
        }

        @Override
        public String getRightDelimiter() {
            return "\"";
        }

        @Override
        public String getTableCommentSql(String schema, String tableAssociateName) {
            // minor_id = 0 keeps only table-level extended properties, and TYPE 'U' or 'V' limits
            // the match to user tables and views.
            return String.format("select cast(d.name as varchar(500)) as table_name, cast(f.value as varchar(500)) as table_comment from sysobjects d "
                    + "left join sys.extended_properties f on d.id = f.major_id where f.minor_id = 0 and (TYPE = 'U' OR TYPE = 'V') and d.name = '%s'", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getFieldCommentSql(String tableAssociateName) {
            // extended_properties is joined on column_id, so each column gets its own description,
            // or NULL when it has none.
            return String.format("SELECT cast(B.name as varchar(500)) AS column_name, cast(C.value as varchar(500)) AS column_comment " +
                    "FROM sys.tables A INNER JOIN sys.columns B ON B.object_id = A.object_id LEFT JOIN " +
                    "sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id WHERE A.name = '%s';", escapeLiteral(tableAssociateName));
        }

        @Override
        public String getRowMetaDataSql(String schema, String tableAssociateName) {
            // The template is itself run through String.format, so a literal % in it would be read
            // as a format specifier. The first argument supplies that %, turning PK_%s into the
            // LIKE pattern PK_%, in which _ matches any single character. The table name fills
            // both object_id calls, so it resolves as either a user table ('U') or a view ('V').
            // isPrimaryKey takes TOP 1 is_primary_key from a matching index and stays NULL when
            // there is none, which the CASE maps to 'false'. There is no ORDER BY, so row order is
            // left to the server.
            String sql = "SELECT tab_meta.precision, tab_meta.scale, " +
                    " tab_meta.field_name, " +
                    "            tab_meta.nullable, " +
                    "            tab_meta.field_type, " +
                    "            CAST ( tab_extend.value AS NVARCHAR ( 500 ) ) AS comment, " +
                    "            CASE when tab_meta.isPrimaryKey = '1' then 'true' else 'false' end as primaryKeyByStr " +
                    "          FROM " +
                    "            ( " +
                    "            SELECT " +
                    "              tab_column.scale, " +
                    "              tab_column.precision, " +
                    "              tab_column.column_id AS column_id, " +
                    "              tab_column.name AS field_name, " +
                    "              tab_column.is_nullable AS nullable, " +
                    "              tab_type.name AS field_type, " +
                    "              tab_column.object_id AS oid, " +
                    "               ( SELECT TOP 1 ind.is_primary_key FROM sys.index_columns ic " +
                    "\t\t\t\t\t\tINNER JOIN sys.indexes ind ON ic.object_id = ind.object_id AND ic.index_id = ind.index_id AND     ind.name LIKE 'PK_%s' " +
                    "\t\t\t\t\t\t\tWHERE ic.object_id = tab_column.object_id AND ic.column_id = tab_column.column_id) AS isPrimaryKey " +
                    "             FROM " +
                    "               sys.columns AS tab_column, " +
                    "               sys.types AS tab_type " +
                    "             WHERE " +
                    "               (tab_column.object_id = object_id( '%s', 'U' ) " +
                    "               OR tab_column.object_id = object_id( '%s', 'V' )) " +
                    "               AND tab_column.user_type_id= tab_type.user_type_id " +
                    "              ) tab_meta " +
                    "              LEFT JOIN sys.extended_properties tab_extend ON tab_extend.minor_id = tab_meta.column_id " +
                    "              AND tab_extend.major_id = tab_meta.oid;";
            return String.format(sql, "%", escapeLiteral(tableAssociateName), escapeLiteral(tableAssociateName));
        }

        @Override
        public List<RowMetaData> getRowMetaData(String tableAssociateName, ResultSet rs) throws SQLException {
            List<RowMetaData> list = new ArrayList<>(16);
            while (rs.next()) {
                RowMetaData rowMetaData = new RowMetaData();
                rowMetaData.setFieldName(rs.getString("field_name"));
                rowMetaData.setFieldType(rs.getString("field_Type"));
                rowMetaData.setPrimaryKey(parseStrToBoolean(rs.getString("primaryKeyByStr")));
                // is_nullable is a bit column, so it is read directly with getBoolean rather than
                // through parseStrToBoolean.
                rowMetaData.setNullable(rs.getBoolean("nullable"));
                rowMetaData.setComment(rs.getString("comment"));
                rowMetaData.setPrecision(rs.getInt("precision"));
                rowMetaData.setScale(rs.getInt("scale"));
                rowMetaData.setTableName(tableAssociateName);
                list.add(rowMetaData);
            }
            return list;
        }
    }
}
