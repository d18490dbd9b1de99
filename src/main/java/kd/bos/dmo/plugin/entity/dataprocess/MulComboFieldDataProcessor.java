/*
 * Replaces the stored value of multi-select combo fields, a comma-separated list of option values,
 * with the matching localized option names. prepareParamDatas records the combo fields and the
 * entity type from params and creates a per-field cache. processRow converts each non-null value,
 * building a field's value-to-name table from the entity's ComboProp the first time the field
 * needs one. dispose drops the cache.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.MapUtils;
import com.kingdee.bos.qing.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/**
 * 多选下拉框字段处理器
 * 
 */
public class MulComboFieldDataProcessor extends TableRowDataProcessorAdapter
{
    
    private List<EntityField> mulComboFieldList = new ArrayList<>(10);
    
    /**
     * Maps a field name to its option value → localized name table; a field is added on first use
     * and only when it has combo items.
     */
    private Map<String, Map<String, String>> mulComboCacheMap;
    
    /**
     * Source of combo property definitions; if it is null, nothing beyond the cache can be
     * resolved.
     */
    private EntityType dataEntityType;
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        List<EntityField> selectedFields = (List<EntityField>)params.get(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS);
        this.dataEntityType = (EntityType)params.get(ITableRowDataProcessor.DATA_ENTITY_TYPE);
        for(EntityField rowMetaData : selectedFields)
        {
            if(rowMetaData.isMulCombo())
            {
                mulComboFieldList.add(rowMetaData);
            }
        }
        mulComboCacheMap = new LinkedHashMap<String, Map<String, String>>();
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        for(EntityField rowMetaData : mulComboFieldList)
        {
            Object rawValue = dataMap.get(rowMetaData.getFullFieldName());
            if(null == rawValue)
            {
                continue;
            }
            // Cache and property lookups use the plain field name, while the row map is keyed by
            // the full field name.
            String mulComboName = mulComboValueToName(rowMetaData.getFieldName(), String.valueOf(rawValue));
            dataMap.put(rowMetaData.getFullFieldName(), mulComboName);
        }
        
    }
    
    private String mulComboValueToName(String fieldName, String mulComboValue)
    {
        // 字段-value-name缓存中是否有相应的key
        String mulComboNameFromCache = getMulComboNameFromCache(fieldName, mulComboValue);
        // A hit needs at least one option resolved; otherwise the property is consulted below.
        if(StringUtils.isNotBlank(mulComboNameFromCache))
        {
            return mulComboNameFromCache;
        }
        else if(dataEntityType != null)
        {
            IDataEntityProperty property = dataEntityType.findProperty(fieldName);
            if(property != null)
            {
                ComboProp comboProp = (ComboProp)property;
                if(comboProp != null)
                {
                    List<ValueMapItem> comboItems = comboProp.getComboItems();
                    if(CollectionUtils.isNotEmpty(comboItems))
                    {
                        Map<String, String> resultMap = new HashMap<String, String>(16);
                        for(ValueMapItem valueMapItem : comboItems)
                        {
                            resultMap.put(valueMapItem.getValue(), valueMapItem.getName().getLocaleValue());
                        }
                        // Once stored, a field's table is reused for all later rows without
                        // another property lookup.
                        mulComboCacheMap.put(fieldName, resultMap);
                    }
                }
            }
        }
        // Re-reads the cache so the table just built is applied.
        mulComboNameFromCache = getMulComboNameFromCache(fieldName, mulComboValue);
        
        // If nothing resolves, the raw value is kept. For example, "A,B" with A→Red and B→Blue
        // gives "Red,Blue", while "X,Y" with no matches stays "X,Y".
        return StringUtils.isNotBlank(mulComboNameFromCache) ? mulComboNameFromCache : mulComboValue;
    }
    
    private String getMulComboNameFromCache(String qingFieldName, String mulComboValue)
    {
        if(MapUtils.isNotEmpty(mulComboCacheMap))
        {
            Map<String, String> mulComboValueNameMap = mulComboCacheMap.get(qingFieldName);
            if(MapUtils.isNotEmpty(mulComboValueNameMap))
            {
                // Blank parts, as in "A,,B" or a leading comma, are skipped, and values with no
                // name are dropped.
                String[] mulComboValues = mulComboValue.split(",");
                List<String> resultList = new ArrayList<>();
                for(String value : mulComboValues)
                {
                    if(StringUtils.isNotBlank(value))
                    {
                        String mulComboName = mulComboValueNameMap.get(value);
                        if(StringUtils.isNotBlank(mulComboName))
                        {
                            resultList.add(mulComboName);
                        }
                    }
                }
                return StringUtils.join(',', resultList);
            }
        }
        // Null means no table exists yet for this field, which sends the caller to build one.
        return null;
        
    }
    
    @Override
    public void dispose() 
    {
    	// After dispose the cache is null and later lookups return null, so values fall back to
    	// their raw text.
    	if(mulComboCacheMap != null)
    	{
    		mulComboCacheMap.clear();
    		mulComboCacheMap = null;
    	}
	}
    
}
