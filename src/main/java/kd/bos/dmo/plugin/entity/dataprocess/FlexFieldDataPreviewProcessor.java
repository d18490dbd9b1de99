/*
 * Replaces the raw stored value of flexible (auxiliary property) fields with a detailed JSON form.
 * prepareParamDatas collects the selected flex fields, and processRow converts each non-null,
 * non-blank value through EntityServiceHelper.convertToFlexDetail, writing the formatted JSON back
 * into the same map key.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import com.kingdee.bos.qing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dmo.plugin.entity.EntityServiceHelper;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.FlexFieldDetail;

 public class FlexFieldDataPreviewProcessor extends TableRowDataProcessorAdapter
{
    /**
     * Package-private and filled only by prepareParamDatas.
     */
    List<EntityField> flexFieldList = new ArrayList<>(10);
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        List<EntityField> selectedFields = (List<EntityField>)params.get(ITableRowDataProcessor.SELECTED_ENTITY_FIELDS);
        for(EntityField rowMetaData : selectedFields)
        {
            if(rowMetaData.isFlexField())
            {
                flexFieldList.add(rowMetaData);
            }
        }
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        for(EntityField rowMetaData : flexFieldList)
        {
            // Null values are left as null, so absent flex data stays absent.
            if(dataMap.get(rowMetaData.getFullFieldName()) == null)
            {
                continue;
            }
            processFlexFieldDetail(rowMetaData, dataMap);
        }
    }
    
    private void processFlexFieldDetail(EntityField rowMetaData, Map<String, Object> dataMap)
    {
        Object rawValue = dataMap.get(rowMetaData.getFullFieldName());
        String json = String.valueOf(rawValue);
        // Blank text is left as it is rather than parsed.
        if(json.trim().isEmpty())
        {
            return;
        }
        try
        {
            // convertToFlexDetail collects invalid base-data property keys here; the set is
            // discarded after the call.
            Set<String> invalidBaseDataPropKeys = new HashSet<>(16);
            // The analysis field must build a FlexField, which defines the structure the stored
            // JSON is expanded against.
            FlexFieldDetail detailedFlexField = EntityServiceHelper.convertToFlexDetail((FlexField)rowMetaData.getAnalysisField().buildField(), json, invalidBaseDataPropKeys);
            String formatValue = detailedFlexField.formateAsJson();
            dataMap.put(rowMetaData.getFullFieldName(), formatValue);
            
        }
        catch(IOException e)
        {
            LogUtil.error("handle flex prop value error", e);
        }
    }
    
}
