package kd.bos.dmo.plugin.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.exception.DmoSyncEntityErrorCode;
import kd.bos.dmo.plugin.model.AbstractNode;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.FolderNode;
import kd.bos.dmo.plugin.model.LeafNode;
import kd.bos.entity.api.ApiResult;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取cloud的可用实体信息
 *
 */
public class DmoEntityGetUsableEntitiesPlugin extends AbstractDmoEntityPlugin {

	/**
	 * Asks the bos permission service for the entities the current user may use, and returns them
	 * as a folder tree under an unnamed root.
	 */
	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = super.preCheckEntity(params);
		if (preCheck != null) {
			return preCheck;
		}
		ApiResult apiResult = new ApiResult();
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		FolderNode root = new FolderNode();
		Object usableEntitiesObj = null;
		JsonElement jsonElement = null;
		try {
			DispatchService service = ServiceLookup.lookup(DispatchService.class, "bos");
			// The service name can be overridden by the system property qing.permission.service.
			// It defaults to PermissionService.
			String permissionServiceName = SystemPropertyUtil.getString("qing.permission.service", "PermissionService");
			usableEntitiesObj = service.invoke("kd.bos.service.ServiceFactory", permissionServiceName,
					"getUsableEntitiesInfo", new Object[] { userId });
			JsonParser jsonParser = new JsonParser();
			// The result is stringified and parsed as JSON. A null result throws here and is
			// reported as GET_ENTITY_EXCEPTION.
			jsonElement = jsonParser.parse(usableEntitiesObj.toString());
			parseUsableEntityNode(new ArrayList<>(), root, jsonElement);
		} catch (Exception e) {
			LogUtil.error("query entity list error:", e);
			apiResult.setMessage(e.getMessage());
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.GET_ENTITY_EXCEPTION.getCodeStr());
			return apiResult;
		}

		apiResult.setData(root);
		apiResult.setMessage("success");
		apiResult.setSuccess(true);
		return apiResult;
	}

	/**
	 * Only a JSON array is walked; any other element adds nothing. Every element must have name
	 * and id, or a runtime exception ends the whole request.
	 */
	private void parseUsableEntityNode(List<String> nodePaths, FolderNode root, JsonElement jsonElement) {
		if (jsonElement.isJsonArray()) {
			JsonArray jsonArray = jsonElement.getAsJsonArray();
			JsonElement childEle;
			JsonObject jsonObject;
			AbstractNode node;
			String name;
			String id;
			for (int cloudIndex = 0; cloudIndex < jsonArray.size(); cloudIndex++) {
				childEle = jsonArray.get(cloudIndex);
				jsonObject = childEle.getAsJsonObject();
				name = jsonObject.get("name").getAsString();
				id = jsonObject.get("id").getAsString();
				// Each child gets its own copy of the path, so siblings do not share one list. For
				// example, ids a then b become a path of a and b joined by SPLIT_CHAR.
				List<String> newNodePaths = new ArrayList<String>();
				newNodePaths.addAll(nodePaths);
				newNodePaths.add(id);
				// 有子节点
				if (jsonObject.has("children")) {
					childEle = jsonObject.get("children");
					FolderNode folderNode = new FolderNode();
					parseUsableEntityNode(newNodePaths, folderNode, childEle);
					// Folders left with no children are dropped. This applies recursively, so
					// whole empty branches disappear.
					if (folderNode.getChildCount() == 0) {
						continue;
					}
					node = folderNode;
				}
				// 没有子节点
				else {
					node = new LeafNode();
					((LeafNode) node).setType("entity");
				}
				node.setEntityPath(createEntityPath(newNodePaths));
				node.setDisplayName(name);
				node.setName(id);
				root.addChild(node);
			}
		}
	}

	/**
	 * Joins the ids from the root down into the entityPath that other plugins receive.
	 */
	public String createEntityPath(List<String> nodePaths) {
		return StringUtils.join(nodePaths, CloudEntityParam.SPLIT_CHAR);
	}

}
