/*
 * Runs the data-center request plugins end to end against two routes, "qing" on PostgreSQL and
 * "fi" on MariaDB, by passing each plugin a JSON string through Requests and matching fragments of
 * the JSON it returns. A one-time class setup builds the demo tables that the field, preview and
 * connection tests read on both routes. Each plugin is also called as a user without data-center
 * rights, and it must answer with the permission error code.
 */
package kd.bos.dmo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 数据中心：应用树、数据库实例、表字段、表预览、可用实体（PostgreSQL 路由 qing，MariaDB 路由 fi）
 */
public class DBCenterPluginsTest {

    @BeforeClass
    public static void createTables() {
        // Both routes get the same table and the same three rows, so field and preview results can
        // be compared across PostgreSQL and MariaDB. Dropping the table first lets the setup run
        // again on a database that already has it.
        for (String route : new String[]{"qing", "fi"}) {
            DB.execute(DBRoute.of(route), "drop table if exists t_dmo_demo", new Object[0]);
            DB.execute(DBRoute.of(route), "create table t_dmo_demo (fid bigint primary key, fname varchar(50) not null, famount decimal(10,2))", new Object[0]);
            DB.execute(DBRoute.of(route), "insert into t_dmo_demo values (1, 'a', 1.5), (2, 'b', 2.5), (3, 'c', 3.5)", new Object[0]);
        }
        // This MariaDB-only change makes fid auto-increment with the comment 'id'. The fi field
        // test expects exactly that, as "autoIncrement":true and "comment":"id".
        DB.execute(DBRoute.of("fi"), "alter table t_dmo_demo modify fid bigint auto_increment comment 'id'", new Object[0]);
        // The longtext column lets the field test check that a MariaDB-specific type name is
        // reported as it stands; "create or replace table" is MariaDB syntax.
        DB.execute(DBRoute.of("fi"), "create or replace table t_dmo_note (fnote longtext)", new Object[0]);
        // Inside a quoted identifier a doubled quote stands for one quote, so this table is named
        // t_dmo_"q. The preview test reads it by that name to check identifier quoting.
        DB.execute(DBRoute.of("qing"), "drop table if exists \"t_dmo_\"\"q\"", new Object[0]);
        // "create table as select" gives a table with a single row whose fid is 7.
        DB.execute(DBRoute.of("qing"), "create table \"t_dmo_\"\"q\" as select 7 as fid", new Object[0]);
    }

    @Test
    public void appTreeGivesEachAppItsRouteKeyAndNumber() {
        String tree = Requests.data(new DmoGetAppTreePlugin(), "{}");
        // The gl app node must carry its routeKey and its app number next to the usual tree fields
        // id, text, parentId and type.
        assertTrue(tree, tree.contains("\"id\":\"gl_app\",\"text\":\"General ledger\",\"parentId\":\"fi\",\"type\":\"app\",\"routeKey\":\"fi\",\"number\":\"gl\""));
    }

    @Test
    public void instancesAreGroupedAndNamedAfterARouteWithAName() {
        String instances = Requests.data(new DmoGetDBInstanceListPlugin(), "{}");
        // dbName joins the database type label with the route key in brackets.
        assertTrue(instances, instances.contains("{\"routeKey\":\"qing\",\"dbInstance\":\"pg-local\",\"dbType\":\"PostgreSQL\",\"dbName\":\"PostgreSQL (qing)\"}"));
        assertTrue(instances, instances.contains("{\"routeKey\":\"fi\",\"dbInstance\":\"maria-local\",\"dbType\":\"MySQL\",\"dbName\":\"MariaDB (fi)\"}"));
        // Splitting on "routeKey" gives one more piece than there are matches, so subtracting 1
        // counts the instances; there must be exactly two.
        assertEquals(instances, 2, instances.split("routeKey").length - 1);
    }

    @Test
    public void fieldsOfATableOnBothDatabases() {
        // The PostgreSQL fragments have no autoIncrement or comment keys before nullable, unlike
        // the MariaDB fragments below.
        String pg = Requests.data(new DmoGetFieldMetaDataPlugin(), "{\"routeKey\": \"qing\", \"tableName\": \"t_dmo_demo\"}");
        assertTrue(pg, pg.contains("{\"fieldName\":\"fid\",\"fieldType\":\"bigint\",\"primaryKey\":true,\"nullable\":false"));
        assertTrue(pg, pg.contains("{\"fieldName\":\"fname\",\"fieldType\":\"varchar\",\"primaryKey\":false,\"nullable\":false"));
        String maria = Requests.data(new DmoGetFieldMetaDataPlugin(), "{\"routeKey\": \"fi\", \"tableName\": \"t_dmo_demo\"}");
        assertTrue(maria, maria.contains("{\"fieldName\":\"fid\",\"fieldType\":\"bigint\",\"primaryKey\":true,\"autoIncrement\":true,\"nullable\":false,\"comment\":\"id\""));
        // The decimal(10,2) column is reported as type decimal with precision 10 and scale 2.
        assertTrue(maria, maria.contains("\"fieldName\":\"famount\",\"fieldType\":\"decimal\",\"primaryKey\":false,\"autoIncrement\":false,\"nullable\":true,\"comment\":\"\",\"precision\":10,\"scale\":2"));
        // A table that does not exist gives an empty list, not an error.
        assertEquals("[]", Requests.data(new DmoGetFieldMetaDataPlugin(), "{\"routeKey\": \"fi\", \"tableName\": \"t_dmo_none\"}"));
        String note = Requests.data(new DmoGetFieldMetaDataPlugin(), "{\"routeKey\": \"fi\", \"tableName\": \"t_dmo_note\"}");
        assertTrue(note, note.contains("\"fieldType\":\"longtext\""));
    }

    @Test
    public void fieldsRequestsCloseTheirConnections() {
        // This counts server sessions whose query text contains a piece of the plugin's metadata
        // SQL. The pattern is joined with || at run time, so this counting query's own text never
        // holds the joined piece and does not count itself.
        String sql = "select count(*) from pg_stat_activity where query like '%pk_column_name' || ' = bas.field_name%'";
        Object before = DB.query(DBRoute.of("qing"), sql, new Object[0], rs -> rs.next() ? rs.getObject(1) : null);
        // Three calls in a row: any call that left its connection open would raise the count
        // checked below.
        for (int i = 0; i < 3; i++) {
            Requests.data(new DmoGetFieldMetaDataPlugin(), "{\"routeKey\": \"qing\", \"tableName\": \"t_dmo_demo\"}");
        }
        assertEquals(before, DB.query(DBRoute.of("qing"), sql, new Object[0], rs -> rs.next() ? rs.getObject(1) : null));
    }

    @Test
    public void previewGivesTheHeaderThenTopRowsPassingTheFilter() {
        // filterStr goes after the table as a where clause and may carry its own "order by";
        // topRows 1 keeps one row. The header row of column names always comes first, and values
        // come back as strings, so 2.5 in decimal(10,2) shows as "2.50".
        assertEquals("{\"data\":[[\"fid\",\"fname\",\"famount\"],[\"2\",\"b\",\"2.50\"]]}", Requests.data(new DmoGetPreviewDataPlugin(),
                "{\"routeKey\": \"qing\", \"tableName\": \"t_dmo_demo\", \"filterStr\": \"fid > 1 order by fid\", \"topRows\": 1}"));
        assertEquals("{\"data\":[[\"fid\",\"fname\",\"famount\"],[\"1\",\"a\",\"1.50\"],[\"2\",\"b\",\"2.50\"],[\"3\",\"c\",\"3.50\"]]}",
                Requests.data(new DmoGetPreviewDataPlugin(), "{\"routeKey\": \"fi\", \"tableName\": \"t_dmo_demo\", \"topRows\": 10}"));
        // In the JSON, t_dmo_\"q decodes to t_dmo_"q, so this call only succeeds if the plugin
        // quotes the name to match the table made in setup.
        assertEquals("{\"data\":[[\"fid\"],[\"7\"]]}", Requests.data(new DmoGetPreviewDataPlugin(),
                "{\"routeKey\": \"qing\", \"tableName\": \"t_dmo_\\\"q\", \"topRows\": 5}"));
        // call is used instead of data because data asserts success. The bad filter must come back
        // as a SQL_EXECUTE_EXCEPTION error code rather than as a thrown exception.
        assertEquals(DmoSyncDBCenterErrorCode.SQL_EXECUTE_EXCEPTION.getCodeStr(), Requests.call(new DmoGetPreviewDataPlugin(),
                "{\"routeKey\": \"fi\", \"tableName\": \"t_dmo_demo\", \"filterStr\": \"fid >>> 1\", \"topRows\": 1}").getErrorCode());
    }

    @Test
    public void usableEntitiesAreUnwrappedFromTheService() {
        String entities = Requests.data(new DmoGetUsableEntitiesPlugin(), "{}");
        // The service's reply is unwrapped, so the result starts straight with the list of apps
        // and their children.
        assertTrue(entities, entities.startsWith("[{\"id\":\"bos\",\"name\":\"Basic platform\",\"children\":[{\"id\":\"dmo_app\""));
    }

    @Test
    public void refusesAUserWithoutPermission() {
        String code = DmoSyncDBCenterErrorCode.CHECK_PERMISSION_ERROR.getCodeStr();
        // Each refused call runs as user 999 and must yield CHECK_PERMISSION_ERROR, whatever its
        // parameters.
        assertEquals(code, Requests.refused(new DmoGetAppTreePlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoGetDBInstanceListPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoGetFieldMetaDataPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoGetPreviewDataPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoGetUsableEntitiesPlugin(), "{}"));
    }
}
