/*
 * Answers a request for the field metadata of an entity and the entry entities named in the
 * request. It first runs the inherited entity check, then requires `entityPath` and a JSON array
 * string `entryEntityNames`, and decodes that string into a list. From the entity number in the
 * path it loads the entity type. It then passes the type's entry entities and analysis fields,
 * with the current user id, to the inherited `getEntityRowMetaData`, whose list becomes the result
 * data.
 */
package kd.bos.dmo.plugin.entity;

import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.exception.DmoSyncEntityErrorCode;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.EntityRowMetaData;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.qing.AnalysisField;

/**
 * 获取实体字段元数据信息
 *
 */
public class DmoEntityGetFieldMetaDataPlugin extends AbstractDmoEntityPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		// A non-null result from the inherited check ends the request and is returned unchanged.
		ApiResult preCheck = super.preCheckEntity(params);
		if (preCheck != null) {
			return preCheck;
		}
		ApiResult apiResult = new ApiResult();
		Object entityPathObj = params.get("entityPath");
		Object entryEntityNamesObj = params.get("entryEntityNames");
		// Both parameters are required; `entryEntityNames` is read with `toString` and must hold
		// JSON text for an array.
		if (entityPathObj == null || entryEntityNamesObj == null) {
			apiResult.setMessage("entityPath or entryEntityNames is missing");
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr());
			return apiResult;
		}
		List<String> entryEntityNames = null;
		try {
			// The string is decoded as a raw `List`, so the type of its elements is not checked
			// here; text that is not valid JSON is reported as `MODEL_PARSE`.
			entryEntityNames = JsonUtil.decodeFromString(entryEntityNamesObj.toString(), List.class);
		} catch (Exception e) {
			apiResult.setMessage("params entryEntityNames error " + entryEntityNamesObj);
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.MODEL_PARSE.getCodeStr());
			return apiResult;
		}
		// An empty array such as "[]" gets the same missing-parameter code as an absent parameter.
		if (CollectionUtils.isEmpty(entryEntityNames)) {
			apiResult.setMessage("entryEntityNames is missing");
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr());
			return apiResult;
		}
		CloudEntityParam entityParam = new CloudEntityParam(entityPathObj.toString(), entryEntityNames);
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		String entityPath = entityParam.getEntityPath();
		String entityNumber = CloudEntityParam.getEntityNumber(entityPath);
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		// An unknown entity or one marked as database-ignored still returns success, but with null
		// data, so callers must read null as "no fields".
		if (dataEntityType == null || dataEntityType.isDbIgnore()) {
			apiResult.setData(null);
			apiResult.setSuccess(true);
			apiResult.setMessage("success");
			return apiResult;
		}
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntitiesForForQing(dataEntityType);
		List<AnalysisField> analysisFieldList = EntityTypeUtil.getInstance().getAnalysisField(dataEntityType);
		List<EntityRowMetaData> fieldList = getEntityRowMetaData(userId, entityParam, dataEntityType, entryEntityDtos,
				analysisFieldList);
		apiResult.setData(fieldList);
		apiResult.setSuccess(true);
		apiResult.setMessage("success");
		return apiResult;
	}
}
