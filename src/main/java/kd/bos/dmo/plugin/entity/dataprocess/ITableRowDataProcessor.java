/*
 * Defines the three-phase contract every row processor follows. prepareParamDatas is called once
 * with shared parameters, processRow once per result row to rewrite its dataMap in place, and
 * dispose at the end.
 */
package kd.bos.dmo.plugin.entity.dataprocess;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 表格行数据处理器
 * 
 */
public interface ITableRowDataProcessor
{
    /**
     * Key under which params carries the List of EntityField selected for output.
     */
    public static final String SELECTED_ENTITY_FIELDS = "selected_entity_fields";
    
    /**
     * Key under which params carries the entity type; the multi-select combo processor reads it as
     * an EntityType.
     */
    public static final String DATA_ENTITY_TYPE = "dataEntityType";
    
    /**
     * 准备处理单元数据所需参数
     */
    void prepareParamDatas(Map<String, Object> params);
    
    /**
     * 处理数据行
     */
    void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap);
    
    /**
     * 释放资源
     */
    void dispose();
}
