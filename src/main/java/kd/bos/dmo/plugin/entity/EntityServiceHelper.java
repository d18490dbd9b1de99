/*
 * Builds and runs ORM queries over an entity's selected fields, and turns flex-field JSON into
 * FlexFieldDetail objects. queryEntity gets its QueryListParameter from getQueryListParameter.
 * That method splits the fields into a single-valued select string and multi-valued basedata
 * fields grouped by table name, and it rewrites the filter string into QFilters. The main dataset
 * holds only the single-valued fields; each multi-value group is fetched by queryMulBasedata and
 * left-joined on its primary key. convertToFlexDetail resolves base-data flex values through cache
 * loads and records invalid ones in a set that the caller owns and passes across calls.
 */
package kd.bos.dmo.plugin.entity;

import com.kingdee.bos.qing.common.trace.TraceSpan;
import com.kingdee.bos.qing.common.trace.TracerUtil;
import com.kingdee.bos.qing.util.DateUtils;
import com.kingdee.bos.qing.util.LogUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinHint;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.dmo.plugin.exception.ParseDateException;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.DbTypes;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.dmo.plugin.model.QueryListParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.qing.FlexBaseDataProp;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.FlexFieldDetail;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.qing.util.DatasetUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.util.JSONUtils;

/**
 * Holds no fields; every method is static, so calls share no state except what callers pass in.
 */
public class EntityServiceHelper {

	/**
	 * get DataSet
	 * 
	 * @param entityParam
	 * @param selectedFields
	 * @param filterStr
	 * @param topRows
	 * @param dataEntityType
	 * @return
	 */
	public static DataSet queryEntity(CloudEntityParam entityParam,
			List<EntityField> selectedFields, String filterStr, int topRows, MainEntityType dataEntityType) {
		QueryListParameter queryListParameter = getQueryListParameter(entityParam, selectedFields,
				filterStr, topRows, dataEntityType);
		QFilter[] qFilters = queryListParameter.getFilters();
		ORM orm = new ORMImpl();

		// Set on this ORM instance before any query, so the main query and all multi-value queries
		// below run under the same threshold.
		orm.optimization().setRoleOnCostThreshold(500);
		TraceSpan traceSpan = null;

		DataSet dataSet = null;
		try {
			traceSpan = TracerUtil.create(
					ResManager.loadKDString("调用ORM获取dataSet", "getDataSetFromORM", "bos-dmo"));
			traceSpan.addClassMethodAttribute("kd.bos.mservice.qing.data.util.QingServiceHelper.queryDataSet");

			// Paired with endThreadReadWrite in the finally block, so the thread read ends even
			// when a query or join throws.
			DB.beginThreadRead("qing");

			LogUtil.info("orm.queryDataSet start.");

			String selectFields = queryListParameter.getSelectFields();
			// 获取多值类型的基础资料字段的map
			Map<String, List<String>> mulBasedataSelectFieldMap = queryListParameter.getMulBasedataSelectFieldMap();

			// The select string holds only single-valued fields; multi-valued basedata columns are
			// joined on afterwards.
			dataSet = orm.queryDataSet(queryListParameter.getAlgoKey(), queryListParameter.getEntityName(),
					selectFields, qFilters, queryListParameter.getOrderBys(), queryListParameter.getTop(),
					WithEntityEntryDistinctable.get());
			// 查询多值字段

			if (!mulBasedataSelectFieldMap.isEmpty()) {
				Iterator<Map.Entry<String, List<String>>> iterator = mulBasedataSelectFieldMap.entrySet()
						.iterator();

				// 创建提示策略，启用合并排序连接
				JoinHint hint = new JoinHint();
				hint.setUseMerge(true);

				while (iterator.hasNext()) {
					Map.Entry<String, List<String>> entry = iterator.next();

					String entityName = entry.getKey();

					List<String> multiSelectFieldList = entry.getValue();

					// queryMulBasedata reads dataSets.get(0), so an empty field list must not
					// reach it.
					if (CollectionUtils.isEmpty(multiSelectFieldList)) {
						continue;
					}

					// The key comes from the map filled in getQueryListParameter; the same column
					// name is the join key on both sides.
					String priKey = queryListParameter.getEntityNamePkMap().get(entityName);
					DataSet multiDataset = queryMulBasedata(orm, queryListParameter, Arrays.asList(qFilters),
							priKey, multiSelectFieldList);

					// Read on every pass because each join widens the dataset, so later joins keep
					// the multi-value columns added by earlier ones.
					String[] selectFieldsArr = dataSet.getRowMeta().getFieldNames();

					String[] mulBasedataSelectFieldArr = multiSelectFieldList.toArray(new String[0]);
					// A left join keeps every main row, including rows with no multi-value data.
					dataSet = dataSet.leftJoin(multiDataset, hint).on(priKey, priKey)
							.select(selectFieldsArr, mulBasedataSelectFieldArr).finish();
				}
			}

			LogUtil.info("orm.queryDataSet end.");
		} finally {
			DB.endThreadReadWrite();
			TracerUtil.close(traceSpan);
		}

		return dataSet;
	}

	/**
	 * 获取查询用的 QueryListParameter
	 * @param entityParam
	 * @param selectedFields
	 * @param filterStr
	 * @param topRows
	 * @param dataEntityType
	 * @return
	 */
	public static QueryListParameter getQueryListParameter(CloudEntityParam entityParam,
			List<EntityField> selectedFields, String filterStr, int topRows, MainEntityType dataEntityType) {

		String appId = entityParam.getAppId();
		String entityNumber = entityParam.getEntityNumber();
		// Random UUID with hyphens removed; the main query and every multi-value query reuse this
		// one key.
		String algoKey = UUID.randomUUID().toString().replaceAll("-", "");
		
		StringBuilder selectFields = new StringBuilder();
		Set<String> uniqueFields = new HashSet<String>(16);
		
		List<String> allSelectedFields = new ArrayList<>(10);
		// 封装多值类型的基础资料字段
		Map<String, List<String>> mulSelectedFieldMap = new HashMap<String, List<String>>(16);
			
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(dataEntityType);
		
		Map<String, String> entityNamePkMap = new HashMap<String, String>(16);
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			// Entries ignored by the database, and entries with no primary-key name, get no map
			// entry.
			if(entryEntityDto.isDBIgnore()) {
				continue;
			}
			// 无父实体时，去掉主键字段名中第一个点号及之前的前缀
			String parentKey = entryEntityDto.getParentKey();
			String pkFieldName = entryEntityDto.getPkFieldName();

			if(pkFieldName == null || pkFieldName.isEmpty()){
				continue;
			}
			if(parentKey == null || parentKey.isEmpty()){
				// Strips everything up to the first dot, e.g. "t.fid" becomes "fid"; a name
				// without a dot is kept whole, because indexOf returns -1 and substring starts at
				// 0.
				pkFieldName = pkFieldName.substring(pkFieldName.indexOf('.') + 1, pkFieldName.length());
			}
			entityNamePkMap.put(entryEntityDto.getKey(), pkFieldName);
		}
		// 属性
		Map<String, Map<String, String>> enumFieldMap = new HashMap<String, Map<String, String>>(16);
		Map<String, EntityField> fieldNameFullNameMap = new HashMap<String, EntityField>(16);
		for (EntityField entityRowMetaData : selectedFields) {
			
			String propertyAssociateName = entityRowMetaData.getFullFieldName();
			
			// Filled before the duplicate check, so a later field with the same short name
			// replaces the earlier one; filter rewriting looks up by this short name.
			fieldNameFullNameMap.put(entityRowMetaData.getFieldName(), entityRowMetaData);
			
			// Deduplicates on full name; a duplicate is skipped entirely, including its enum
			// mapping.
			if (uniqueFields.contains(propertyAssociateName)) {
				continue;
			}
			
			uniqueFields.add(propertyAssociateName);
			// 过滤多值类型字段，此处用单值单独离开查询
			if (!entityRowMetaData.isMulBaseData()) {
				selectFields.append(propertyAssociateName).append(',');
			} else {
				// Multi-valued basedata fields are grouped by table name, and each group becomes
				// one left join in queryEntity.
				if(mulSelectedFieldMap.get(entityRowMetaData.getTableName()) == null){
					mulSelectedFieldMap.put(entityRowMetaData.getTableName(), new ArrayList<String>(10));
				}
				mulSelectedFieldMap.get(entityRowMetaData.getTableName()).add(propertyAssociateName);
			}

			// Unlike the select string, this list includes both single- and multi-valued fields.
			allSelectedFields.add(propertyAssociateName);

			if (entityRowMetaData.getEnumItemMap() == null || entityRowMetaData.getEnumItemMap().isEmpty()) {
				continue;
			}
			
			enumFieldMap.put(entityRowMetaData.getFullFieldName(), new HashMap<String, String>(16));
			
			Iterator<Map.Entry<String, LocaleString>> enumIterator = entityRowMetaData.getEnumItemMap().entrySet()
					.iterator();
			while (enumIterator.hasNext()) {
				Map.Entry<String, LocaleString> enumEntry = enumIterator.next();
				// Reverse map from display text to enum key, so a filter written with display text
				// can be turned back into the stored key; if two items share display text, the
				// later one wins.
				enumFieldMap.get(entityRowMetaData.getFullFieldName()).put(enumEntry.getValue().getLocaleValue(),
						enumEntry.getKey());
			}
		}
		// Drops the trailing comma, e.g. "a,b," becomes "a,b"; an empty builder stays empty.
		int newLength = selectFields.length() > 0 ? selectFields.length() - 1 : 0;
		selectFields.setLength(newLength);
		QueryListParameter queryListParameter = new QueryListParameter(algoKey, appId, new TimeService(),
				new UserService(), entityNumber, selectFields.toString(), topRows);
		queryListParameter.setIsolationOrg(true);
		queryListParameter.setMulBasedataSelectFieldMap(mulSelectedFieldMap);
		queryListParameter.setAllSelectFields(allSelectedFields.toArray(new String[0]));
		queryListParameter.setEntityNamePkMap(entityNamePkMap);
		// Filters are set on the parameter only when filterStr is not empty.
		convertEnumKeyToValue(filterStr, enumFieldMap, fieldNameFullNameMap, queryListParameter);
		return queryListParameter;
	}

	private static void convertEnumKeyToValue(String filterStr, Map<String, Map<String, String>> enumFieldMap,
			Map<String, EntityField> fieldNameFullNameMap, QueryListParameter queryListParameter) {
		if (StringUtils.isNotEmpty(filterStr)) {
			String whereSql = filterStr.trim();
			// Removes a leading lowercase "where" after trimming, e.g. "where a = 1" becomes " a =
			// 1"; "WHERE" is not stripped.
			if (whereSql.startsWith("where")) {
				whereSql = whereSql.substring("where".length());
			}
			QFilter[] qFilters = QFilter.of(whereSql).toArray();
			for (QFilter qFilter : qFilters) {
				String propertyName = qFilter.getProperty();
				// Order matters: this step switches the property to its full name, so the enum
				// lookup next reads getProperty() to match enumFieldMap's full-name keys, while
				// the type conversion still uses the original short name, because
				// fieldNameFullNameMap is keyed by short names.
				setFieldNameToFullName(fieldNameFullNameMap, qFilter, propertyName);
				setEnumNameToValue(enumFieldMap, qFilter, qFilter.getProperty());
				convertValueToDataType(fieldNameFullNameMap, qFilter, propertyName);
				// Nested filters get the same three rewrites as their parent.
				List<QFilter.QFilterNest> qFilterNests = qFilter.getNests(true);
				if (!CollectionUtils.isEmpty(qFilterNests)) {
					for (QFilter.QFilterNest qFilterNest : qFilterNests) {
						QFilter otherQFilter = qFilterNest.getFilter();
						String propertyNestName = otherQFilter.getProperty();
						setFieldNameToFullName(fieldNameFullNameMap, otherQFilter, propertyNestName);
						setEnumNameToValue(enumFieldMap, otherQFilter, otherQFilter.getProperty());
						convertValueToDataType(fieldNameFullNameMap, otherQFilter, propertyNestName);
					}
				}
			}
			queryListParameter.setFilters(qFilters);
		}
	}

	private static void convertValueToDataType(Map<String, EntityField> fieldNameFullNameMap, QFilter qFilter,
			String propertyName) {
		EntityField entityField = fieldNameFullNameMap.get(propertyName);
		if (entityField == null) {
			return;
		}
		// Only the five temporal DbTypes, compared by enum name, have their values converted.
		if (entityField.getFieldType().equals(DbTypes.DATE.name())
				|| entityField.getFieldType().equals(DbTypes.TIME.name())
				|| entityField.getFieldType().equals(DbTypes.TIMESTAMP.name())
				|| entityField.getFieldType().equals(DbTypes.TIME_WITH_TIMEZONE.name())
				|| entityField.getFieldType().equals(DbTypes.TIMESTAMP_WITH_TIMEZONE.name())) {
			Object oldValue = qFilter.getValue();
			if(oldValue == null){
				return;
			}
			try {
				// A value of ten characters or fewer, such as a bare year-month-day string, is
				// parsed as a date; anything longer is parsed as a date-time.
				if (oldValue.toString().length() > 10) {
					qFilter.__setValue(DateUtils.stringToDateTime(oldValue.toString()));
				}else {
					qFilter.__setValue(DateUtils.stringToDate(oldValue.toString()));
				}
			} catch (ParseException e) {
				// Wraps the parse failure with the raw text that failed.
				throw new ParseDateException(oldValue.toString(), e);
			}
		}
	}

	private static void setEnumNameToValue(Map<String, Map<String, String>> enumFieldMap, QFilter qFilter,
			String propertyName) {
		// Applies only when the property has enum items and the filter has a value; text with no
		// match is left as written.
		if (enumFieldMap.get(propertyName) != null && qFilter.getValue() != null) {
			String value = enumFieldMap.get(propertyName).get(qFilter.getValue().toString());
			if (value != null) {
				qFilter.__setValue(value);
			}
		}
	}

	private static void setFieldNameToFullName(Map<String, EntityField> fieldNameFullNameMap, QFilter qFilter,
			String propertyName) {
		EntityField entityField = fieldNameFullNameMap.get(propertyName);
		if(entityField == null){
			return;
		}
		String fullFieldName = entityField.getFullFieldName();
		// A field without a full name keeps the property as written.
		if (fullFieldName != null) {
			qFilter.__setProperty(fullFieldName);
		}
	}
	
	/**
	 * 查询多值基础资料
	 * @param orm
	 * @param queryListParameter
	 * @param qFilters
	 * @param priKey
	 * @param multiSelectFieldList
	 * @return
	 */
	public static DataSet queryMulBasedata(ORM orm, QueryListParameter queryListParameter, List<QFilter> qFilters, String priKey, List<String> multiSelectFieldList) {
		List<DataSet> dataSets = new ArrayList<>(10);
		
		for (String multiField : multiSelectFieldList) {
			// Each multi-value field is queried on its own with the primary key, using the main
			// query's filters, order and row limit.
			String singleFieldName = priKey + ',' + multiField;
			DataSet multiDataset = orm.queryDataSet(queryListParameter.getAlgoKey(),
					queryListParameter.getEntityName(), singleFieldName, qFilters.toArray(new QFilter[0]),
					queryListParameter.getOrderBys(), queryListParameter.getTop());
			DataSet mergeOneDataset = DatasetUtil.reduceMultiBasedata(multiDataset, priKey);
			dataSets.add(mergeOneDataset);
		}
		
		// Assumes at least one field; queryEntity skips empty lists before calling.
		DataSet resultDataset = dataSets.get(0);
		for (int i = 1; i < dataSets.size(); i++) {
			Set<String> singleSelectFieldList = new HashSet<String>(Arrays.asList(resultDataset.getRowMeta().getFieldNames()));
			// Takes only the second column of each further dataset, so the right side's
			// primary-key column is not duplicated.
			String[] fieldName = new String[] {dataSets.get(i).getRowMeta().getFieldName(1)};
			// A full join keeps keys that have values in only some of the fields; the left-side
			// names go through a HashSet, so their column order is not fixed.
			resultDataset = resultDataset.fullJoin(dataSets.get(i)).on(priKey, priKey).select(singleSelectFieldList.toArray(new String[0]),
					fieldName).finish();
		}
		
		return resultDataset;
	}

	/**
	 * 将柔性相关json字符串转换为FlexFieldDetail数据对象
	 * 
	 * @param flexField
	 * @param flexJsonValue
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static FlexFieldDetail convertToFlexDetail(FlexField flexField, String flexJsonValue,
			Set<String> invalidBaseFlexDatas) throws IOException {
		FlexFieldDetail flexFieldDetail = new FlexFieldDetail(flexField, flexJsonValue);
		@SuppressWarnings("unchecked")
		Map<String, Object> keyValues = JSONUtils.cast(flexJsonValue, Map.class, String.class, Object.class);

		for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
			FlexProperty flexProperty = flexField.getFlexProp(entry.getKey());
			// Keys with no flex property, and properties whose enable flag is "0", are skipped.
			if (null != flexProperty && !"0".equals(flexProperty.getEnable())) {
				String valueStr = String.valueOf(entry.getValue());
				FlexBaseDataProp baseDataFlexProp = getFlexBaseDataType(flexProperty);

				if (null != baseDataFlexProp) {
					// 已经存在数据无效的基础资料，跳过处理
					if (invalidBaseFlexDatas.contains(entry.getKey() + "_" + valueStr)) {
						continue;
					}
					DynamicObject dynamicObject = getDynamicObjectForBaseDataProp(entry.getValue(), baseDataFlexProp);
					// Null when the lookup threw or found no object; the value is then dropped
					// from the detail.
					if (null == dynamicObject) {
						continue;
					}
					baseDataFlexProp.setDynamicObject(dynamicObject);
					// 数据无效的基础资料，不再重复查询数据库
					if (!baseDataFlexProp.checkValid()) {
						invalidBaseFlexDatas.add(entry.getKey() + "_" + valueStr);
						LogUtil.warn("invalid flex base data prop: " + entry.getKey() + ":" + valueStr);
					}
					flexFieldDetail.addBaseFlexData(baseDataFlexProp);
				} else {
					// Properties of any value type other than "1" or "2" are stored as plain text.
					flexFieldDetail.addTextFlexPropData(flexProperty, String.valueOf(entry.getValue()));
				}
			}
		}
		return flexFieldDetail;
	}

	private static DynamicObject getDynamicObjectForBaseDataProp(Object baseDataValue,
			FlexBaseDataProp baseDataFlexProp) {
		// Any failure is logged and turned into null, so one bad flex value does not stop the rest
		// of the JSON.
		try {
			String selectProperties = baseDataFlexProp.getSupportedSubPropertysAsString();
			QFilter[] filters = new QFilter[] {
					new QFilter(baseDataFlexProp.getPrimaryKey(), "=", baseDataValue) };
			Map<String, DynamicObject> flexBaseObjs = convert(
					BusinessDataServiceHelper.loadFromCache(baseDataFlexProp.getEntityName(), selectProperties, filters));
			// Keys are compared as strings, so a Long key 100 and a value that prints as "100"
			// match.
			return flexBaseObjs.get(String.valueOf(baseDataValue));
		} catch (Exception e) {
			LogUtil.warn("get flex field base data object faild," + e.getMessage());
			return null;
		}
	}

	private static Map<String, DynamicObject> convert(Map<Object, DynamicObject> source) {
		// Converts each key with String.valueOf, so getDynamicObjectForBaseDataProp can look up by
		// string.
		Map<String, DynamicObject> result = new HashMap<>(source.size());
		for (Map.Entry<Object, DynamicObject> entry : source.entrySet()) {
			result.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return result;
	}

	/**
	 * 获取柔性基础资料数据对象
	 * 
	 * @param flexProperty
	 * @return
	 */
	public static FlexBaseDataProp getFlexBaseDataType(FlexProperty flexProperty) {
		// Only value types "1" and "2" are base data; null tells the caller to treat the property
		// as text.
		if (!flexProperty.getValueType().equals("1")
				&& !flexProperty.getValueType().equals("2")) {
			return null;
		}

		String entityName = "";
		// Type "2" always reads the fixed assistant-data detail entity; type "1" takes its entity
		// name from the property's value source.
		if (flexProperty.getValueType().equals("2")) {
			entityName = "bos_assistantdata_detail";
		} else {
			entityName = flexProperty.getValueSource();
		}

		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityName);
		return new FlexBaseDataProp(flexProperty, dt);

	}

	/**
	 * 获取柔性基础资料数据对象
	 * 
	 * @param flexBaseDataKey
	 * @return
	 */
	public static FlexBaseDataProp getFlexBaseDataType(String flexBaseDataKey) {
		// Resolves the property by key, then applies the same value-type rules as the overload
		// above.
		FlexProperty flexProperty = FlexEntityMetaUtils.getFlexProperty(flexBaseDataKey);
		return getFlexBaseDataType(flexProperty);
	}

}
