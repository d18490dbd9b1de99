/*
 * Returns the entry entities of an entity as a tree of `EntryNode`s. It first builds a flat list
 * from the entity's entry entities, skipping database-ignored ones, with each node carrying its
 * key, localized name and parent key. It then walks a copy of that list. For each node still in
 * the live list, `getChildrenEntry` recursively finds its children and removes them from the list.
 * The list that is returned holds only the nodes never removed as a child, each with its
 * descendants attached.
 */
package kd.bos.dmo.plugin.entity;

import com.kingdee.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dmo.plugin.exception.DmoSyncEntityErrorCode;
import kd.bos.dmo.plugin.model.AbstractEntryNode;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.EntryNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;

/**
 * 根据实体获取所有的分录实体
 */
public class DmoGetEntryEntitiesPlugin extends AbstractDmoEntityPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		ApiResult preCheck = super.preCheckEntity(params);
		if (preCheck != null) {
			return preCheck;
		}
		ApiResult apiResult = new ApiResult();
		Object entityPathObj = params.get("entityPath");
		if (entityPathObj == null) {
			apiResult.setMessage("entityPath is missing");
			apiResult.setSuccess(false);
			apiResult.setErrorCode(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr());
			return apiResult;
		}
		// The entity number is taken from the path in the same way as in the other entity
		// requests.
		String entityNumber = CloudEntityParam.getEntityNumber(entityPathObj.toString());
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntitiesForForQing(dataEntityType);
		List<EntryNode> resultLists = new ArrayList<EntryNode>(10);
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entryEntityDto.isDBIgnore()) {
				continue;
			}
			EntryNode entryNode = new EntryNode();
			entryNode.setDisplayName(entryEntityDto.getName().getLocaleValue());
			entryNode.setName(entryEntityDto.getKey());
			entryNode.setParentName(entryEntityDto.getParentKey());
			resultLists.add(entryNode);
		}
		// The loop runs over a copy because `getChildrenEntry` removes nodes from `resultLists`
		// while it runs. Nodes already removed as someone's child are skipped by the `contains`
		// check.
		for (EntryNode entryEntityNode : new ArrayList<EntryNode>(resultLists)) {
			// 已挂到父节点下的跳过
			if (!resultLists.contains(entryEntityNode)) {
				continue;
			}
			List<AbstractEntryNode> children = getChildrenEntry(resultLists, entryEntityNode.getName());
			entryEntityNode.setChildren(children);
		}

		apiResult.setData(resultLists);
		apiResult.setMessage("success");
		apiResult.setSuccess(true);
		return apiResult;
	}

	// 逐层获取
	private List<AbstractEntryNode> getChildrenEntry(List<EntryNode> entryNodeList, String parentName) {
		// Moves every node whose parent name equals `parentName` out of the shared list and into
		// `children`. It then repeats this for each child, so the removed nodes are never matched
		// again. It returns null instead of an empty list, so a leaf gets null children.
		List<AbstractEntryNode> children = new ArrayList<AbstractEntryNode>(10);

		// 获取所有的子节点
		for (int i = 0; i < entryNodeList.size(); i++) {
			EntryNode childNode = entryNodeList.get(i);
			if (parentName.equals(childNode.getParentName())) {
				children.add(childNode);
				// After a removal, `i` is stepped back so the element that shifted into this slot
				// is checked. For example, with children X and Y at indexes 0 and 1, removing X
				// moves Y to 0, and `i` goes to -1 and then back to 0 to read it.
				entryNodeList.remove(i);
				i--;
			}
		}
		for (AbstractEntryNode entryNode : children) {
			EntryNode eNode = (EntryNode) entryNode;
			eNode.setChildren(getChildrenEntry(entryNodeList, eNode.getName()));
		}
		if (CollectionUtils.isEmpty(children)) {
			return null;
		}

		return children;

	}

}
