/*
 * Returns up to 100 preview rows of an entity for a chosen set of fields. Parameters are checked
 * the same way as in the field metadata request, and `filterStr`, `topRows` and `selectFields` are
 * optional. When no fields are selected, the full list from `getEntityRowMetaData` is used.
 * Selected fields are turned into `EntityField` query columns and the entity is queried. Each row
 * is copied into a map keyed by full field name, then rewritten by an
 * `EntityPreviewDataProcessor`. Finally it is read back into an array in the order of the selected
 * fields. The processor and data set are released in `finally` on every path after the query setup
 * starts.
 */
package kd.bos.dmo.plugin.entity;

import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.entity.dataprocess.EntityPreviewDataProcessor;
import kd.bos.dmo.plugin.entity.dataprocess.ITableRowDataProcessor;
import kd.bos.dmo.plugin.exception.DmoSyncEntityErrorCode;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.dmo.plugin.model.EntityRowMetaData;
import kd.bos.dmo.plugin.model.PreviewDataModel;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.orm.util.CollectionUtils;

/**
 * 获取数据预览数据
 *
 */
public class DmoEntityGetPreviewDataPlugin extends AbstractDmoEntityPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = super.preCheckEntity(params);
		if (preCheck != null) {
			return preCheck;
		}
		ApiResult apiResult = new ApiResult();
		Object entityPathObj = params.get("entityPath");
		Object entryEntityNamesObj = params.get("entryEntityNames");
		if (entityPathObj == null || entryEntityNamesObj == null) {
			apiResult.setMessage("entityPath or entryEntityNames is missing");
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr());
			return apiResult;
		}
		List<String> entryEntityNames = null;
		try {
			entryEntityNames = JsonUtil.decodeFromString(entryEntityNamesObj.toString(), List.class);
		} catch (Exception e) {
			apiResult.setMessage("params entryEntityNames error " + entryEntityNamesObj);
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.MODEL_PARSE.getCodeStr());
			return apiResult;
		}
		if (CollectionUtils.isEmpty(entryEntityNames)) {
			apiResult.setMessage("entryEntityNames is missing");
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr());
			return apiResult;
		}
		CloudEntityParam entityParam = new CloudEntityParam(entityPathObj.toString(), entryEntityNames);
		String filterStr = null;
		if (params.get("filterStr") != null) {
			filterStr = params.get("filterStr").toString();
		}
		// The row count defaults to 10 and is clamped to 0..100, so a `topRows` of 250 gives 100
		// and -5 gives 0. A value that is not numeric throws from `parseInt` before the `try`
		// below, so it does not become an error result.
		int queryRows = 10;
		if (params.get("topRows") != null) {
			queryRows = Integer.parseInt(params.get("topRows").toString());
		}
		queryRows = Math.max(Math.min(queryRows, 100), 0);
		List<EntityRowMetaData> selectedFields = new ArrayList<EntityRowMetaData>(10);
		if (params.get("selectFields") != null) {
			selectedFields = JsonUtil.decodeFromStringToList(params.get("selectFields").toString(),
					EntityRowMetaData.class);
		}
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		List<Object[]> result = new ArrayList<Object[]>(10);
		DataSet dataSet = null;
		ITableRowDataProcessor tableRowDataProcessor = null;
		// From here on, any exception, including one from the metadata lookup or the query, is
		// logged and returned as `PREVIEW_ENTITY_DATA_ERROR` carrying the exception message.
		try {
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityParam.getEntityNumber());
			List<AnalysisField> filterFields = EntityTypeUtil.getInstance().getAnalysisField(dataEntityType);
			// With no explicit selection, the default field list is built from `getEntryEntities`,
			// not the `ForQing` variant that the field metadata request uses.
			if (CollectionUtils.isEmpty(selectedFields)) {
				List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(dataEntityType);
				List<EntityRowMetaData> fieldList = getEntityRowMetaData(userId, entityParam, dataEntityType,
						entryEntityDtos, filterFields);
				selectedFields.addAll(fieldList);
			}
			List<EntityField> selectedEntityFieldList = new ArrayList<EntityField>(10);
			Map<String, EntityRowMetaData> selectedFieldNameMap = new HashMap<String, EntityRowMetaData>(16);
			// Selected fields are indexed by full field name, and a duplicate name keeps the later
			// entry. Fields commented "PK" or "FK" are added first as query columns, with no
			// analysis field.
			for (EntityRowMetaData rowMetaData : selectedFields) {
				selectedFieldNameMap.put(rowMetaData.getFullFieldName(), rowMetaData);
				if ("PK".equals(rowMetaData.getComment()) || "FK".equals(rowMetaData.getComment())) {
					selectedEntityFieldList.add(createEntityField(null, rowMetaData));
				}
			}
			// The other query columns follow the order of the analysis fields, not the selection.
			// A selected field with no matching analysis field that is not PK or FK is never
			// queried, so its cells stay null.
			for (AnalysisField analysisField : filterFields) {
				EntityRowMetaData rowMetaData = selectedFieldNameMap.get(analysisField.getFullFieldName());
				if (rowMetaData != null) {
					EntityField entityField = createEntityField(analysisField, rowMetaData);
					selectedEntityFieldList.add(entityField);
				}
			}
			dataSet = EntityServiceHelper.queryEntity(entityParam, selectedEntityFieldList, filterStr, queryRows,
					dataEntityType);
			LogUtil.info("query entity finish");
			tableRowDataProcessor = new EntityPreviewDataProcessor();
			Map<String, Object> rowDataProcessorParams = new HashMap<String, Object>(16);
			rowDataProcessorParams.put(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS, selectedEntityFieldList);
			rowDataProcessorParams.put(ITableRowDataProcessor.DATA_ENTITY_TYPE, dataEntityType);
			tableRowDataProcessor.prepareParamDatas(rowDataProcessorParams);
			RowMeta rowMeta = dataSet.getRowMeta();
			// The column count comes from `selectedFields`, so each output array matches the
			// requested field order, and each cell is looked up by name in `dataMap`.
			int colCount = selectedFields.size();
			// One map is reused for every row and cleared first, so values from the previous row
			// cannot carry over.
			Map<String, Object> dataMap = new HashMap<>();
			while (dataSet.hasNext()) {
				dataMap.clear();
				Row rowData = dataSet.next();
				Object[] data = new Object[colCount];
				// Raw values are written first, so the processor sees them and can replace entries
				// before the output array is filled.
				flushDataToMap(selectedEntityFieldList, rowMeta, rowData, dataMap);
				tableRowDataProcessor.processRow(rowData, rowMeta, dataMap);
				for (int i = 0; i < colCount; i++) {
					EntityRowMetaData rowMetaData = selectedFields.get(i);
					data[i] = dataMap.get(rowMetaData.getFullFieldName());
				}
				result.add(data);
			}
		} catch (Exception e) {
			LogUtil.error("preview entity data error:", e);
			apiResult.setMessage(e.getMessage());
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PREVIEW_ENTITY_DATA_ERROR.getCodeStr());
			return apiResult;
		} finally {
			// The processor is disposed before the data set is closed. Both checks allow for an
			// exception thrown before either object was created.
			if (null != tableRowDataProcessor) {
				tableRowDataProcessor.dispose();
			}

			if (dataSet != null) {
				dataSet.close();
			}
		}
		PreviewDataModel dataModel = new PreviewDataModel(result);
		apiResult.setData(dataModel);
		apiResult.setMessage("success");
		apiResult.setSuccess(true);
		return apiResult;
	}

	/**
	 * Copies each query column of the current row into `dataMap` under its full field name,
	 * converted by `convertRowDataType`. Columns that the row meta does not contain are skipped
	 * and left unset.
	 */
	private void flushDataToMap(List<EntityField> selectedFields, RowMeta rowMeta, Row rowData,
			Map<String, Object> dataMap) {
		for (int i = 0; i < selectedFields.size(); ++i) {
			EntityField entityField = selectedFields.get(i);
			if (rowMeta.getField(entityField.getFullFieldName(), false) != null) {
				dataMap.put(entityField.getFullFieldName(), convertRowDataType(entityField, rowMeta, rowData));
			}
		}
	}

	/**
	 * Picks the `Row` getter for a column. Flex, multi-base-data, multi-combo, admin-division and
	 * item-class fields are always read as strings. Other columns are read by their SQL type:
	 * every integer type gives a `Long`, and decimal, numeric, float and real give a `Double`.
	 * TIME and TIMESTAMP give a timestamp, while binary, LOB and NULL columns are read as strings.
	 * Any other type falls back to the generic `get`; for example, a SMALLINT column returns a
	 * `Long`.
	 */
	private Object convertRowDataType(EntityField entityField, RowMeta rowMeta, Row rowData) {

		String srcAlias = entityField.getFullFieldName();
		// 特殊的几类
		if (entityField.isFlexField() || entityField.isMulBaseData() || entityField.isMulCombo()
				|| entityField.isAdminDivision() || entityField.isItemClass()) {
			return rowData.getString(srcAlias);
		}
		// If the alias has no field in the row meta, the string type is assumed, so the value is
		// read with `getString`.
		DataType dataType = DataType.StringType;
		if (rowMeta.getField(srcAlias) != null) {
			dataType = rowMeta.getField(srcAlias).getDataType();
		}
		switch (dataType.getSqlType()) {
		case Types.BIGINT:
			return rowData.getLong(srcAlias);
		case Types.BINARY:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.BIT:
			return rowData.getBoolean(srcAlias);
		case Types.BLOB:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.BOOLEAN:
			return rowData.getBoolean(srcAlias);
		case Types.CHAR:
			return rowData.getString(srcAlias);
		case Types.CLOB:
			return rowData.getString(srcAlias);
		case Types.DATE:
			return rowData.getDate(srcAlias);
		case Types.DECIMAL:
			return rowData.getDouble(srcAlias);
		case Types.DOUBLE:
			return rowData.getDouble(srcAlias);
		case Types.FLOAT:
			return rowData.getDouble(srcAlias);
		case Types.INTEGER:
			return rowData.getLong(srcAlias);
		case Types.LONGNVARCHAR:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.LONGVARBINARY:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.LONGVARCHAR:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.NCHAR:
			return rowData.getString(srcAlias);
		case Types.NCLOB:
			return rowData.getString(srcAlias);
		case Types.NULL:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.NUMERIC:
			return rowData.getDouble(srcAlias);
		case Types.NVARCHAR:
			return rowData.getString(srcAlias);
		case Types.REAL:
			return rowData.getDouble(srcAlias);
		case Types.SMALLINT:
			return rowData.getLong(srcAlias);
		case Types.TIME:
			return rowData.getTimestamp(srcAlias);
		case Types.TIMESTAMP:
			return rowData.getTimestamp(srcAlias);
		case Types.TINYINT:
			return rowData.getLong(srcAlias);
		case Types.VARBINARY:
			// 按字符串
			return rowData.getString(srcAlias);
		case Types.VARCHAR:
			return rowData.getString(srcAlias);
		default:
			return rowData.get(srcAlias);

		}
	}

}
