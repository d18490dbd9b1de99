/*
 * Returns the column metadata of a table on a given database route. After the inherited permission
 * check, it reads routeKey and tableName from the request parameters. It opens a connection on
 * that route and builds the metadata query through DBAdapterUtil for the route's database type and
 * schema. It runs the query with the KSQL dialect marker in front and converts the result set into
 * RowMetaData rows. A SQLException becomes a failed result with SQL_EXECUTE_EXCEPTION, while other
 * exceptions are not caught here.
 */
package kd.bos.dmo.plugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.tx.TX;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.model.RowMetaData;
import kd.bos.dmo.plugin.util.CloseUtil;
import kd.bos.dmo.plugin.util.DBAdapterUtil;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>获取表字段元数据信息</p>
 *
 */
public class DmoGetFieldMetaDataPlugin extends AbstractDmoDBCenterPlugin {
	private static Log logger = LogFactory.getLog(DmoGetFieldMetaDataPlugin.class);
	public static final String METHOD_NAME = "getDesigntimeDataObject";

	@Override
	protected String getDmoServiceMethodName() {
		return METHOD_NAME;
	}


	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = super.preCheck(params);
		if (preCheck != null) {
			return preCheck;
		}
		ApiResult apiResult = new ApiResult();
		// Both values are cast directly to String. A non-string value throws ClassCastException,
		// which is not caught in this method.
		String routeKey = (String) params.get("routeKey");
		String tableName = (String) params.get("tableName");

		List<RowMetaData> list;
		try {
			list = getTableMetaData(routeKey, tableName);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			apiResult.setMessage(e.getMessage());
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncDBCenterErrorCode.SQL_EXECUTE_EXCEPTION.getCodeStr());
			return apiResult;
		}
		apiResult.setData(list);
		apiResult.setMessage("success");
		apiResult.setSuccess(true);
		return apiResult;
	}

    /**
     * 获取对应的table元数据信息
     *
     * @param routeKey 路由key
     * @param tableAssociateName 表关联实体编码
     * @return 元数据信息
     * @throws SQLException SQLException
     */
	private List<RowMetaData> getTableMetaData(String routeKey, String tableAssociateName) throws SQLException {
		Connection conn = TX.getConnection(routeKey, true);
		ResultSet rs = null;
		PreparedStatement ps = null;
		// The route's database type and database name choose the SQL dialect and schema used in
		// the generated query.
		DBRoute dbRoute = DBRoute.of(routeKey);
		DBType dt = DB.getDBType(dbRoute);
		String schema = DB.getDatabaseName(dbRoute);
		try {
			String sql = DBAdapterUtil.getRowMetaDataSql(dt, schema, tableAssociateName);
			sql = checkAndAddKSqlDialect(sql);
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();

			// The rows are converted before the finally block closes the result set, so nothing is
			// read after closing.
			return DBAdapterUtil.getRowMetaData(dt, tableAssociateName, rs);
		} finally {
			CloseUtil.close(conn, ps, rs);
		}
	}

	/**
	 * Always prepends KSQL_DIALECT, whatever the SQL already contains.
	 */
	private final String checkAndAddKSqlDialect(String sql) {
		return KSQL_DIALECT + sql;
	}
}
