/*
 * Gives empty implementations of all three processor phases so that subclasses override only the
 * ones they need.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 表格行数据处理器-空实现，供其他实现类继承使用
 * 
 */
public abstract class TableRowDataProcessorAdapter implements ITableRowDataProcessor
{
    
    /**
     * Default: takes nothing from params.
     */
    @Override
    public void prepareParamDatas(Map<String, Object> params)
    {
    }
    
    /**
     * Default: leaves the row map unchanged.
     */
    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap)
    {
    }
    
    /**
     * Default: holds nothing to release.
     */
    @Override
    public void dispose() 
    {
	}
    
}
