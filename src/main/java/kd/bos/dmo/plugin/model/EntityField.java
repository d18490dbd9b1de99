/*
 * Describes one entity field for sync. It extends the row metadata with flags for special field
 * kinds, an analysis field and a map from enum value to name. createField copies the basic row
 * metadata into a new instance and leaves every flag false, the associate name and analysis field
 * null, and the enum map empty. Callers must set those afterwards.
 */
package kd.bos.dmo.plugin.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.AnalysisField;

/**
 * 实体字段MetaData
 */
public class EntityField extends EntityRowMetaData {

    /**
     * 关联代码名称
     */
    private String associateName;

    /**
     * 字段是否为多选基础资料
     */
    private boolean isMulBaseData = false;

    /**
     * 字段是否是自由项
     */
    private boolean isFlexField = false;

    /**
     * 字段属性
     */
    private AnalysisField analysisField;

    /**
     * 字段是否属于项目标准类
     */
    private boolean isItemClass = false;

    /**
     * 字段是否属于ORM 实体
     */
    private boolean isOrmSupported = false;

    /**
     * 字段是否属于行政区域
     */
    private boolean isAdminDivision = false;

    /**
     * 是否为多选枚举
     */
    private boolean isMulCombo = false;

    /**
     * 枚举属性 value 和 name 的键值对
     */
    private Map<String, LocaleString> enumItemMap = new HashMap<>(16);

    public String getAssociateName() {
        return associateName;
    }

    public void setAssociateName(String associateName) {
        this.associateName = associateName;
    }

    public boolean isMulBaseData() {
        return isMulBaseData;
    }

    /**
     * Setter names drop the "is" prefix, e.g. setMulBaseData, following bean conventions for
     * boolean "is" getters.
     */
    public void setMulBaseData(boolean mulBaseData) {
        isMulBaseData = mulBaseData;
    }

    public boolean isItemClass() {
        return isItemClass;
    }

    public void setItemClass(boolean itemClass) {
        isItemClass = itemClass;
    }

    public boolean isOrmSupported() {
        return isOrmSupported;
    }

    public void setOrmSupported(boolean ormSupported) {
        isOrmSupported = ormSupported;
    }

    public boolean isAdminDivision() {
        return isAdminDivision;
    }

    public void setAdminDivision(boolean adminDivision) {
        isAdminDivision = adminDivision;
    }

    public boolean isMulCombo() {
        return isMulCombo;
    }

    public void setMulCombo(boolean mulCombo) {
        isMulCombo = mulCombo;
    }

    public AnalysisField getAnalysisField() {
        return analysisField;
    }

    /**
     * Null is allowed and is the initial value.
     */
    public void setAnalysisField(AnalysisField analysisField) {
        this.analysisField = analysisField;
    }

    public boolean isFlexField() {
        return isFlexField;
    }

    public void setFlexField(boolean flexField) {
        isFlexField = flexField;
    }

    /**
     * Returns the live map, so callers can add entries to it directly.
     */
    public Map<String, LocaleString> getEnumItemMap() {
        return enumItemMap;
    }

    /**
     * Replaces the map rather than filling it; passing null makes getEnumItemMap return null
     * instead of the default empty map.
     */
    public void setEnumItemMap(Map<String, LocaleString> enumItemMap) {
        this.enumItemMap = enumItemMap;
    }

    /**
     * Copies only type, name, full name, comment and table name; a null argument throws
     * NullPointerException at the first getter.
     */
    public static EntityField createField(EntityRowMetaData rowMetaData){
        EntityField entityField = new EntityField();
        entityField.setFieldType(rowMetaData.getFieldType());
        entityField.setFieldName(rowMetaData.getFieldName());
        entityField.setFullFieldName(rowMetaData.getFullFieldName());
        entityField.setComment(rowMetaData.getComment());
        entityField.setTableName(rowMetaData.getTableName());
        return entityField;
    }
}
