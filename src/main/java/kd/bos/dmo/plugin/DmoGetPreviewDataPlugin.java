/*
 * Serves a preview of rows from a database table. doCustomService runs the base class precheck,
 * reads routeKey, tableName, filterStr and topRows from the params map, and hands them to
 * previewDataGeneral. previewDataGeneral builds the query with getPreviewSql for the route's
 * database type, runs it on a connection from TX, and packs the column names followed by the row
 * values, all as strings, into a PreviewDataModel. A SQLException becomes a failed ApiResult with
 * the SQL execution error code; otherwise the model is returned with success set.
 */
package kd.bos.dmo.plugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.tx.TX;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.model.PreviewDataModel;
import kd.bos.dmo.plugin.util.CloseUtil;
import kd.bos.dmo.plugin.util.DBAdapterUtil;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 服务插件
 * 获取数据预览
 */
public class DmoGetPreviewDataPlugin extends AbstractDmoDBCenterPlugin {

    private static Log logger = LogFactory.getLog(DmoGetPreviewDataPlugin.class);

    /**
     * Name this plugin reports through getDmoServiceMethodName.
     */
    public final static String METHOD_NAME = "getPreviewData";

    @Override
    protected String getDmoServiceMethodName() {
        return METHOD_NAME;
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // A non-null precheck result is returned unchanged, so no parameter is read unless the
        // precheck passes.
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }
        ApiResult apiResult = new ApiResult();
        String routeKey = (String) params.get("routeKey");
        String tableName = (String) params.get("tableName");
        String filterStr = (String) params.get("filterStr");
        // topRows may arrive as any object and is parsed from its toString. A missing key throws
        // NullPointerException and non-numeric text throws NumberFormatException, and neither is
        // caught here.
        int topRows = Integer.parseInt(params.get("topRows").toString());
        PreviewDataModel dataModel;
        try {
            // Only SQLException is caught below; other runtime exceptions propagate to the caller.
            dataModel = previewDataGeneral(routeKey, filterStr, tableName, topRows);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
            apiResult.setErrorCode(DmoSyncDBCenterErrorCode.SQL_EXECUTE_EXCEPTION.getCodeStr());
            return apiResult;
        }
        apiResult.setData(dataModel);
        apiResult.setMessage("success");
        apiResult.setSuccess(true);
        return apiResult;
    }

    private PreviewDataModel previewDataGeneral(String routeKey, String filterStr, String tableName, int rows)
            throws SQLException {
        DBRoute dbRoute = DBRoute.of(routeKey);
        DBType dt = DB.getDBType(dbRoute);
        String sql = getPreviewSql(tableName, filterStr, dt);

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Object[]> result = new ArrayList<>();
        try {
            conn = TX.getConnection(routeKey, true);
            ps = conn.prepareStatement(sql);
            // Asks the driver to fetch rows in batches of 100 rather than all at once.
            ps.setFetchSize(100);
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List<String> columns = new ArrayList<>(columnCount);
            for (int i = 0; i < columnCount; i++) {
                columns.add(metaData.getColumnName(i + 1));
            }
            // The first array in result is the header row of column names, so result.size() counts
            // the header plus the data rows.
            result.add(columns.toArray());

            List<Object> objects = new ArrayList<>(columnCount);
            // rs.next() is evaluated before the size check. With rows=2, the header makes size 1;
            // rows are added while size is 1 and 2; the loop stops at size 3, giving two data
            // rows. A rows value of 0 or less yields only the header.
            while (rs.next() && result.size() <= rows) {
                // The list is reused across rows, but toArray copies its current contents into a
                // new array, so rows already added are not affected.
                objects.clear();
                for (int i = 0; i < columnCount; i++) {
                    // Every column is read as a string, whatever its SQL type.
                    objects.add(rs.getString(i + 1));
                }
                result.add(objects.toArray());
            }
        } finally {
            // Runs in finally, so the connection, statement and result set are closed on both
            // success and exception.
            CloseUtil.close(conn, ps, rs);
        }

        return new PreviewDataModel(result);
    }

    /**
     * Produces KSQL_DIALECT followed by "select L t R.*  from L t R", where L and R are the
     * dialect's delimiters and t is the escaped table name. " where filter" is appended when a
     * filter is given, and a hint comment replaces the plain select for hint-capable types.
     */
    private String getPreviewSql(String tableName, String filterStr, DBType dbType) {
        StringBuilder sql = new StringBuilder();
        // 表名中的右分隔符需双写转义
        tableName = tableName.replace(DBAdapterUtil.getRightDelimiter(dbType), DBAdapterUtil.getRightDelimiter(dbType) + DBAdapterUtil.getRightDelimiter(dbType));
        sql.append(DBAdapterUtil.getLeftDelimiter(dbType));
        sql.append(tableName);
        sql.append(DBAdapterUtil.getRightDelimiter(dbType));
        sql.append(".* ");
        // The select keyword is inserted at position 0 after the column part is built, so it ends
        // up in front of it.
        if (DBAdapterUtil.supportHint(dbType)) {
            final String hintSelectPrefix = "SELECT /*+USER_CUSTOM*/ ";
            sql.insert(0, hintSelectPrefix);
        } else {
            sql.insert(0, "select ");
        }
        sql.append(" from ");
        sql.append(DBAdapterUtil.getLeftDelimiter(dbType));
        sql.append(tableName);
        sql.append(DBAdapterUtil.getRightDelimiter(dbType));

        // A null or empty filter produces no where clause; otherwise the filter text is appended
        // as given.
        if (filterStr != null && !filterStr.isEmpty()) {
            sql.append(" where ");
            sql.append(filterStr);
        }

        // KSQL_DIALECT from the base class is prefixed last, so it precedes the select keyword.
        sql.insert(0, KSQL_DIALECT);

        return sql.toString();
    }
}
