/*
 * Chains the individual field-value processors into one processor for entity preview data. Each
 * lifecycle call (prepare, per-row process, dispose) is forwarded to every child in the fixed
 * order set by the constructor. All children rewrite the same dataMap in place, so each one sees
 * the output of those before it.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * bos实体模型服务调用对返回数据 处理器
 *
 */
public class EntityPreviewDataProcessor extends TableRowDataProcessorAdapter 
{

    /**
     * Children are created once per instance, so their collected fields and caches belong to this
     * composite.
     */
    private List<ITableRowDataProcessor> processorList = new ArrayList<>();
    
    /**
     * Order matters because every child mutates the same row map: the enumeration processor runs
     * first, the multi-select combo processor last.
     */
    public EntityPreviewDataProcessor()
    {
        processorList.add(new EntityEnumFieldDataProcessor()); // 处理枚举
        processorList.add(new FlexFieldDataPreviewProcessor());  // 处理辅助属性
        processorList.add(new ItemClassFieldDataProcessor());  // 处理物料分类
        processorList.add(new AdminDivisionFieldDataProcessor()); // 处理行政区划
        processorList.add(new MulComboFieldDataProcessor()); // 处理多选下拉框
    }
    
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
        // Every child receives the same params map and picks out its own fields from it.
        for(ITableRowDataProcessor processor : processorList)
        {
            processor.prepareParamDatas(params);
        }
    }
    
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
        for(ITableRowDataProcessor processor : processorList)
        {
            // Children run in sequence against one dataMap; nothing is copied between steps.
            processor.processRow(row, rowMeta, dataMap);
        }
    }

    @Override
    public void dispose() 
    {
    	// Each child frees its own caches; none of them is removed from the list.
    	for(ITableRowDataProcessor processor : processorList)
        {
    		processor.dispose();
        }
	}
}
