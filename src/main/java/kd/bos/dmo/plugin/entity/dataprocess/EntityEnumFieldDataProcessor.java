/*
 * Replaces raw enumeration codes in the selected fields with their localized display names.
 * prepareParamDatas builds a map from each field's full name to that field's code-to-name items,
 * keeping only fields that have enum items. processRow then rewrites every non-null value of those
 * fields in the shared dataMap.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dmo.plugin.model.EntityField;

/**
 * 处理枚举类型字段的值 
 */
public class EntityEnumFieldDataProcessor implements ITableRowDataProcessor
{
    // Map<fieldName , Map<code , name>>
    private Map<String, Map<String, LocaleString>> enumFieldKeyMap = new HashMap<>(16);
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        List<EntityField> selectedFields = (List<EntityField>)params.get(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS);
        for(EntityField rowMetaData : selectedFields)
        {
            // getEnumItemMap is expected to be non-null for every selected field; an empty map
            // means the field is not an enumeration.
            if(!rowMetaData.getEnumItemMap().isEmpty())
            {
                enumFieldKeyMap.put(rowMetaData.getFullFieldName(), rowMetaData.getEnumItemMap());
            }
        }
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        // With no enumeration fields selected, rows pass through untouched.
        if(enumFieldKeyMap.isEmpty())
        {
            return;
        }
        Iterator<Map.Entry<String, Map<String, LocaleString>>> iterator = enumFieldKeyMap.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String, Map<String, LocaleString>> entry = iterator.next();
            String fieldKey = entry.getKey();
            Object fieldData = dataMap.get(fieldKey);
            Map<String, LocaleString> enumMap = entry.getValue();
            if(null != fieldData)
            {
                String valueStr = String.valueOf(fieldData);
                // A value that matches no code ends up as an empty string, not as the raw code.
                String enumValue = "";
                String[] valueArr = valueStr.split(",");
                // The whole value is tried as one code before splitting, so a code that itself
                // contains a comma still maps directly.
                if(enumMap.containsKey(valueStr))
                {
                    enumValue = enumMap.get(valueStr).getLocaleValue();
                }
                else if(valueArr.length > 1)
                {
                    StringBuilder enumStr = new StringBuilder();
                    for(int i = 0;i < valueArr.length;i++)
                    {
                        if(enumMap.get(valueArr[i]) != null)
                        {
                            if(enumStr.length() > 0)
                            {
                                enumStr.append(',');
                            }
                            enumStr.append(enumMap.get(valueArr[i]));
                        }
                    }
                    enumValue = enumStr.toString();
                }
                dataMap.put(fieldKey, enumValue);
            }
        }
    }
    
    /**
     * Nothing to release; the field map lives as long as this instance.
     */
    @Override
    public void dispose() 
    {
	}
    
}
