/*
 * Collects rows for an entity data preview, each row an Object array, together with an optional
 * warning and the preview SQL text.
 */
package kd.bos.dmo.plugin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据预览对象
 */
public class PreviewDataModel {

    /**
     * 数据
     */
    private List<Object[]> data = new ArrayList<>();

    /**
     * 警告信息
     */
    private String warmingMessage;

    /**
     * sql 预览信息
     */
    private String sqlContent;

    public String getSqlContent() {
        return sqlContent;
    }

    public void setSqlContent(String sqlContent) {
        this.sqlContent = sqlContent;
    }

    public PreviewDataModel(){}

    /**
     * Stores the caller's list itself. A null list makes addData and getDataSize throw, and an
     * unmodifiable list makes the add methods throw.
     */
    public PreviewDataModel(List<Object[]> data) {
        this.data = data;
    }

    public PreviewDataModel(List<Object[]> data, String warmingMessage) {
        this.data = data;
        this.warmingMessage = warmingMessage;
    }

    public void addData(Object[] oneData){
        this.data.add(oneData);
    }

    public String getWarmingMessage() {
        return warmingMessage;
    }

    public void setWarmingMessage(String warmingMessage) {
        this.warmingMessage = warmingMessage;
    }

    public List<Object[]> getData() {
        return data;
    }

    public void addAllData(List<Object[]> data) {
        this.data.addAll(data);
    }

    /**
     * Counts rows, not cells: two arrays of five values give 2.
     */
    public int getDataSize(){
        return this.data.size();
    }
}
