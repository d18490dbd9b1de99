/*
 * Rewrites numeric administrative-division ids in the selected fields into a readable
 * "country/region/…" path loaded from the bd_admindivision entity. prepareParamDatas must run
 * first. It picks out the fields flagged as administrative divisions and creates the lookup cache.
 * processRow then replaces each non-null value in the shared dataMap in place. Results are kept in
 * a bounded, least-recently-used cache so repeated ids skip the entity load, and dispose drops
 * that cache.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.MapUtils;
import com.kingdee.bos.qing.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ORMUtil;

import org.apache.commons.lang3.math.NumberUtils;

public class AdminDivisionFieldDataProcessor extends TableRowDataProcessorAdapter
{
    
    /**
     * Filled only by prepareParamDatas; processRow visits these fields in selection order.
     */
    private List<EntityField> adminDivisionRowMetaList = new ArrayList<>(16);
    
    // 缓存 最多存2048条对应关系
    private Map<String, String> adminDivisionCacheMap;
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        // The params map must hold the selected field list under SELECTED_ENTITY_FIELDS.
        List<EntityField> selectedFields = (List<EntityField>)params.get(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS);
        for(EntityField entityRowMetaData : selectedFields)
        {
            if(entityRowMetaData.isAdminDivision())
            {
                adminDivisionRowMetaList.add(entityRowMetaData);
            }
        }
        // The third argument true makes iteration order follow access, so get moves an entry to
        // the end and eviction removes the least recently used id. removeEldestEntry runs after
        // each put: when the 2048th entry arrives, size is 2048, the eldest is dropped and the map
        // settles back at 2047 entries.
        adminDivisionCacheMap = new LinkedHashMap<String,String>(2048, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
				return size() >= 2048;
			}
		};
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        for(EntityField rowMetaData : adminDivisionRowMetaList)
        {
            // Values are looked up by the full field name, the same key the row map uses.
            Object rawValue = dataMap.get(rowMetaData.getFullFieldName());
            if(null == rawValue)
            {
                continue;
            }
            // The value is turned into text first, so a Long 110000 becomes the key "110000".
            dataMap.put(rowMetaData.getFullFieldName(), adminDivisionNumberToName(String.valueOf(rawValue)));
        }
        
    }
    
    private String adminDivisionNumberToName(String adminId)
    {
        String result = adminId;
        // Values that are not numeric strings are returned unchanged.
        if(adminId != null && NumberUtils.isNumber(adminId))
        {
            // A cached empty string is also returned, so an id that failed to resolve is not
            // queried again.
            if(MapUtils.isNotEmpty(adminDivisionCacheMap) && adminDivisionCacheMap.containsKey(adminId))
            {
                return adminDivisionCacheMap.get(adminId);
            }
            
            result = getAdminDivisionInfo(adminId);
            // After dispose the cache is null, so lookups still resolve but are no longer cached.
            if(adminDivisionCacheMap != null)
            {
                adminDivisionCacheMap.put(adminId, result);
            }
        }
        return result;
    }
    
    private String getAdminDivisionInfo(String adminId)
    {
        StringBuilder result = new StringBuilder();
        try
        {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_admindivision");
            Long pk = Long.valueOf(adminId);
            Map<Object,DynamicObject> dynamicObjectMap = ORMUtil.loadFromCache(new Object[]{pk}, type, true);
            DynamicObject adminDivisionInfo = dynamicObjectMap.get(pk);
            // An id with no matching record yields an empty string.
            if(adminDivisionInfo != null)
            {
                String countryName = adminDivisionInfo.getString("country.name");
                if(StringUtils.isNotBlank(countryName))
                {
                    result.append(countryName);
                }
                String fullName = adminDivisionInfo.getString("fullname");
                if(StringUtils.isNotBlank(fullName))
                {
                    // Underscores in the full name become path separators. For example, country
                    // "China" and fullname "Guangdong_Shenzhen" give "China/Guangdong/Shenzhen";
                    // with a blank country the result starts with "/".
                    result.append('/').append(fullName.replaceAll("_", "/"));
                }
            }
        }
        catch(Exception e)
        {
            // Any failure is logged and whatever was appended so far, usually nothing, is returned
            // as the name.
            LogUtil.error("查询行政区划信息有误", e);
        }
        
        return result.toString();
    }

    @Override
    public void dispose() 
    {
    	// Clearing and nulling the cache releases its entries; later rows then bypass caching.
    	if(adminDivisionCacheMap != null)
    	{
    		adminDivisionCacheMap.clear();
    		adminDivisionCacheMap = null;
    	}
	}
    
}
