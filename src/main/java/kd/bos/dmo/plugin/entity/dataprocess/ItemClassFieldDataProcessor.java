/*
 * Turns item-class field values into the number or name of the base data record they point to. An
 * item-class value depends on two companion columns in the same row: a type column that chooses
 * which base-data entity applies, and an id column holding that record's primary key. For each
 * selected item-class field, processRow finds the type property, builds both companion column
 * names, reads their values from dataMap and loads the record from cache. It then writes the
 * display value back under the field's own name. Any missing piece leaves the original value
 * untouched.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料分类字段处理器
 *
 */
public class ItemClassFieldDataProcessor extends TableRowDataProcessorAdapter
{
    
    /**
     * Filled only by prepareParamDatas.
     */
    List<EntityField> itemClassFieldList = new ArrayList<>(10);
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        List<EntityField> selectedFields = (List<EntityField>)params.get(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS);
        for(EntityField rowMetaData : selectedFields)
        {
            if(rowMetaData.isItemClass())
            {
                itemClassFieldList.add(rowMetaData);
            }
        }
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        for(EntityField rowMetaData : itemClassFieldList)
        {
            Object rawValue = dataMap.get(rowMetaData.getFullFieldName());
            if(rawValue == null)
            {
                continue;
            }
            // 拿到物料分类分析字段 type+id 字段
            AnalysisField itemClassAnalysisField = rowMetaData.getAnalysisField();
            // Without a type property the target entity cannot be chosen, so the field is skipped.
            ItemClassTypeProp itemClassTypeProp = getTypeProp(itemClassAnalysisField);
            if(null == itemClassTypeProp)
            {
                continue;
            }
            //构建物料分类自定义分类字段
            AnalysisField typeAnalysisField = itemClassTypeProp.createAnalysisField(null, null);
            ItemClassProp itemClassProp = (ItemClassProp)itemClassAnalysisField.getSrcFieldProp();
            BasedataEntityType bdType = (BasedataEntityType)itemClassProp.getComplexType();
            // Builds an analysis field on the base-data primary key to get the id column name.
            AnalysisField idAnalysisField = new AnalysisField(null, itemClassProp, bdType.getPrimaryKey(), null, bdType.getName());
            //取得分类字段值，和分类对应的基础资料id
            String typePropName = typeAnalysisField.getFullFieldName();
            String idPropName = idAnalysisField.getFullFieldName();
            // Both companion columns must be present in the row; otherwise the field keeps its raw
            // value.
            Object typeFieldData = dataMap.get(typePropName);
            if(null != typeFieldData)
            {
                String typeValue = String.valueOf(typeFieldData);
                Object idValue = dataMap.get(idPropName);
                if(idValue != null)
                {
                    Field idField = idAnalysisField.buildField();
                    Object realTypeIdValue = idValue;
                    // An Int column can arrive as BigDecimal, while the cache map is keyed by the
                    // long id. Converting first, for example BigDecimal 100 to 100L, lets the get
                    // below find the record.
                    if(idField.getFieldType() == QingFieldType.Int.toNumber() && idValue instanceof BigDecimal)
                    {
                        realTypeIdValue = ((BigDecimal)idValue).longValue();
                    }
                    //根据分类取得物料分类的基础资料对象
                    RefEntityType dt = (RefEntityType)itemClassTypeProp.getItemType(typeValue);
                    if(dt != null)
                    {
                        Map<Object, DynamicObject> baseData = BusinessDataServiceHelper.loadFromCache(new Object[] {realTypeIdValue}, dt);
                        DynamicObject dynamicObject = baseData.get(realTypeIdValue);
                        if(dynamicObject != null)
                        {
                            Object value = null;
                            // If the analysis field refers to the base-data number property, the
                            // record's number is shown, otherwise its name.
                            if(StringUtils.equals(itemClassAnalysisField.getRefProp1().getName(), bdType.getNumberProperty()))
                            {
                                value = dynamicObject.get(dt.getNumberProperty());
                            }
                            else
                            {
                                value = dynamicObject.get(dt.getNameProperty());
                            }
                            if(value != null)
                            {
                                // Localized values are reduced to the current locale's text before
                                // being stored.
                                if(value instanceof ILocaleString)
                                {
                                    dataMap.put(rowMetaData.getFullFieldName(), ((ILocaleString)value).getLocaleValue());
                                }
                                else
                                {
                                    dataMap.put(rowMetaData.getFullFieldName(), value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Looks for the type property first among the item-class property's sibling properties, then
     * in the root main entity. Entries are one level below the main entity and sub-entries two
     * levels below. Returns null if neither search finds it.
     */
    private ItemClassTypeProp getTypeProp(AnalysisField analysisField)
    {
        ItemClassProp itemClassProp = (ItemClassProp)analysisField.getSrcFieldProp();
        IDataEntityType parentDataEntityType = itemClassProp.getParent();
        ItemClassTypeProp itemClassTypeProp  = (ItemClassTypeProp)parentDataEntityType.getProperties().get(itemClassProp.getTypePropName());
        if(itemClassTypeProp == null)
        {
            MainEntityType rootEntityType = null;
            if(parentDataEntityType instanceof MainEntityType)
            {
                rootEntityType = (MainEntityType) parentDataEntityType;
            }
            else if(parentDataEntityType instanceof SubEntryType)
            {
                // A sub-entry's parent is an entry, whose parent is the main entity.
                rootEntityType = (MainEntityType)parentDataEntityType.getParent().getParent();
            }
            else if(parentDataEntityType instanceof EntryType)
            {
                rootEntityType =  (MainEntityType)parentDataEntityType.getParent();
            }
            if(rootEntityType != null)
            {
                itemClassTypeProp = (ItemClassTypeProp)rootEntityType.findProperty(itemClassProp.getTypePropName());
            }
        }
        return itemClassTypeProp;
    }
}
