/*
 * Builds column metadata describing an entity and its selected entry entities as flat table rows.
 * getEntityRowMetaData drives the work. It first adds a BIGINT key column for each selected entry,
 * plus a foreign-key column for an unselected parent. It then adds one column per analysis field
 * the user may read, each built by createEntityRowMeta. One aliasRepeatTimeMap is threaded through
 * both steps, so every alias in a result is produced against the same record of names.
 * createEntityField turns a finished row into an EntityField carrying flags for special property
 * kinds and combo item names.
 */
package kd.bos.dmo.plugin.entity;

import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.NameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dmo.plugin.AbstractDmoWebApiPlugin;
import kd.bos.dmo.plugin.model.CloudEntityParam;
import kd.bos.dmo.plugin.model.DbTypes;
import kd.bos.dmo.plugin.model.EntityField;
import kd.bos.dmo.plugin.model.EntityRowMetaData;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.Field;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public abstract class AbstractDmoEntityPlugin extends AbstractDmoWebApiPlugin {

    public final ApiResult preCheckEntity(Map<String, Object> params) {
        return null;
    }


    public Map<String, EntryEntityDto> getEntryMap(List<EntryEntityDto> entryEntityDtos) {
        // Keyed by getKey; if two entries share a key, the later one replaces the earlier.
        Map<String, EntryEntityDto> entryEntityDtoMap = new HashMap<>(entryEntityDtos.size());
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            entryEntityDtoMap.put(entryEntityDto.getKey(), entryEntityDto);
        }
        return entryEntityDtoMap;
    }

    public EntityRowMetaData createEntityRowMeta(Map<String, Integer> aliasRepeatTimeMap, AnalysisField filterField) {
        IDataEntityProperty fieldProp = filterField.getSrcFieldProp();
        EntityRowMetaData rowMetaData = new EntityRowMetaData();
        // The alias comes from the full field name via NameUtil.getPureName, which receives the
        // same repeat map used for the key columns of this result.
        String alias = NameUtil.getPureName(filterField.getFullFieldName(), aliasRepeatTimeMap);
        rowMetaData.setFieldName(alias);
        rowMetaData.setFullFieldName(filterField.getFullFieldName());
        // The database type comes from the field property; codes that DbTypes.get does not
        // recognize fall back to VARCHAR.
        DbTypes dbTypes = DbTypes.get(((IFieldHandle) filterField.getFieldProp()).getDbType());
        Field field = filterField.buildField();
        if (dbTypes != null) {
            rowMetaData.setFieldType(dbTypes.name());
        } else {
            rowMetaData.setFieldType(DbTypes.VARCHAR.name());
        }
        if (field.getName() != null) {
            rowMetaData.setComment(field.getName().getLocaleValue());
        }
        rowMetaData.setNullable(fieldProp.isEnableNull());
        // Text fields with a max length of 0 get 255. Decimal fields carry precision and scale
        // instead of a length, and other types set neither.
        int defaultLength = 255;
        if (fieldProp instanceof TextProp) {
            int maxLenth = ((TextProp) fieldProp).getMaxLenth();
            if (maxLenth == 0) {
                rowMetaData.setLength(defaultLength);
            } else {
                rowMetaData.setLength(maxLenth);
            }
        } else if (fieldProp instanceof DecimalProp) {
            rowMetaData.setPrecision(((DecimalProp) fieldProp).getPrecision());
            rowMetaData.setScale(((DecimalProp) fieldProp).getScale());
        }
        // This runs after the type was chosen, so these source property kinds always end up as
        // BLOB, whatever their database type was.
        if (filterField.getSrcFieldProp() instanceof FlexProp
                || filterField.getSrcFieldProp() instanceof MulBasedataProp
                || filterField.getSrcFieldProp() instanceof ItemClassProp
                || filterField.getSrcFieldProp() instanceof MulComboProp
                || filterField.getSrcFieldProp() instanceof AdminDivisionProp) {
            rowMetaData.setFieldType(DbTypes.BLOB.name());
        }
        rowMetaData.setTableName(filterField.getEntityKey());
        return rowMetaData;
    }

    public EntityField createEntityField(AnalysisField analysisField, EntityRowMetaData rowMetaData) {
        EntityField entityField = EntityField.createField(rowMetaData);
        // Without an analysis field, the result is whatever EntityField.createField builds from
        // the row, with no flags or enum items.
        if (analysisField == null) {
            return entityField;
        }
        Field field = analysisField.buildField();
        if (field.getCustomInfo("MulBaseData") != null) {
            entityField.setMulBaseData(true);
        }
        entityField.setOrmSupported(field.isSupportOrm());
        // The flex, admin-division, item-class and multi-combo flags are set only for analysis
        // fields whose source property is of that kind.
        if (analysisField.isAnalysis() && analysisField.getSrcFieldProp() != null && (analysisField.getSrcFieldProp() instanceof FlexProp)) {
            entityField.setFlexField(true);
        }
        entityField.setAnalysisField(analysisField);
        if (analysisField.isAnalysis() && analysisField.getSrcFieldProp() != null && (analysisField.getSrcFieldProp() instanceof AdminDivisionProp)) {
            entityField.setAdminDivision(true);
        }
        if (analysisField.isAnalysis() && analysisField.getSrcFieldProp() != null && (analysisField.getSrcFieldProp() instanceof ItemClassProp)) {
            entityField.setItemClass(true);
        }
        if (analysisField.isAnalysis() && analysisField.getSrcFieldProp() != null && (analysisField.getSrcFieldProp() instanceof MulComboProp)) {
            entityField.setMulCombo(true);
        }
        // Combo items become a value-to-name map; a repeated value keeps the last name.
        if (CollectionUtils.isNotEmpty(analysisField.getComboItems())) {
            Map<String, LocaleString> enumItemMap = new HashMap<>(16);
            List<ValueMapItem> comboItems = analysisField.getComboItems();
            for (ValueMapItem valueMapItem : comboItems) {
                enumItemMap.put(valueMapItem.getValue(), valueMapItem.getName());
            }
            entityField.setEnumItemMap(enumItemMap);
        }
        return entityField;
    }


    public List<EntityRowMetaData> getEntityRowMetaData(long userId, CloudEntityParam entityParam,
                                                        MainEntityType dataEntityType,
                                                        List<EntryEntityDto> entryEntityDtos,
                                                        List<AnalysisField> analysisFieldList) {
        String entityPath = entityParam.getEntityPath();
        List<String> entryEntityNames = entityParam.getEntryEntityNames();
        String appId = CloudEntityParam.getAppId(entityPath);
        List<EntityRowMetaData> fieldList = new ArrayList<>(10);
        Map<String, EntryEntityDto> entryEntityDtoMap = this.getEntryMap(entryEntityDtos);
        // HashMap iteration order is unspecified, so the order of key columns across entries does
        // not follow the order of entryEntityDtos.
        Iterator<Map.Entry<String, EntryEntityDto>> iterator = entryEntityDtoMap.entrySet().iterator();
        Map<String, Integer> aliasRepeatTimeMap = new HashMap<>(16);
        Set<String> pkKeys = new HashSet<>(16);
        while (iterator.hasNext()) {
            Map.Entry<String, EntryEntityDto> entryEntityDtoEntry = iterator.next();
            EntryEntityDto entryEntityDto = entryEntityDtoEntry.getValue();
            if (entryEntityDto.isDBIgnore()) {
                continue;
            }
            if (!entryEntityNames.contains(entryEntityDtoEntry.getKey())) {
                continue;
            }
            String parentKey = entryEntityDto.getParentKey();
            EntryEntityDto parentEntityDto = entryEntityDtoMap.get(parentKey);
            // When an entry's parent is not itself selected, the parent's key is added first as an
            // FK column. A selected parent gets its own PK column when its entry is visited.
            if (parentEntityDto != null && !entryEntityNames.contains(parentKey)) {
                this.addPkField(pkKeys, fieldList, aliasRepeatTimeMap, parentEntityDto, parentEntityDto.getParentKey(), true);
            }
            // pkKeys lets each key field name appear once, whichever entry reaches it first.
            this.addPkField(pkKeys, fieldList, aliasRepeatTimeMap, entryEntityDto, parentKey, false);
        }

        FieldControlRule fieldControlRule = PermissionServiceHelper.getFieldRulesSum(userId, appId, dataEntityType.getName());
        // A missing rule means no restricted fields, so every field passes this check.
        Set<String> canNotReadFields = null == fieldControlRule ? new HashSet<>() : fieldControlRule
                .getCanNotReadFields();
        for (AnalysisField filterField : analysisFieldList) {
            if (canNotReadFields.contains(filterField.getSrcFieldProp().getName())) {
                continue;
            }
            if (!filterField.isAnalysis()) {
                continue;
            }
            if (!entryEntityNames.contains(filterField.getEntityKey())) {
                continue;
            }
            fieldList.add(this.createEntityRowMeta(aliasRepeatTimeMap, filterField));
        }

        return fieldList;
    }

    private void addPkField(Set<String> pkKeys, List<EntityRowMetaData> fieldList, Map<String, Integer> aliasRepeatTimeMap, EntryEntityDto entryEntityDto, String parentKey, boolean isParentKey) {
        String pkFieldName = entryEntityDto.getPkFieldName();
        // Deduplication uses the name as it is before the prefix is stripped below.
        if (pkKeys.contains(pkFieldName)) {
            return;
        }
        pkKeys.add(pkFieldName);
        // For an entry without a parent key, everything up to the first dot is dropped, so
        // "head.id" becomes "id". A name with no dot stays whole, because indexOf returns -1 and
        // substring(0) keeps the full string.
        if (pkFieldName != null && !pkFieldName.isEmpty() && (parentKey == null || parentKey.isEmpty())) {
            pkFieldName = pkFieldName.substring(pkFieldName.indexOf('.') + 1);
        }
        EntityRowMetaData rowMetaData = new EntityRowMetaData();
        String alias = NameUtil.getPureName(pkFieldName, aliasRepeatTimeMap);
        rowMetaData.setFieldName(alias);
        rowMetaData.setFullFieldName(pkFieldName);
        // Key columns are always BIGINT and not nullable. Their comment is FK for a parent's key
        // and PK for the entry's own key.
        rowMetaData.setFieldType(DbTypes.BIGINT.name());
        if (isParentKey) {
            rowMetaData.setComment("FK");
        } else {
            rowMetaData.setComment("PK");
        }
        rowMetaData.setNullable(false);
        rowMetaData.setTableName(entryEntityDto.getKey());
        fieldList.add(rowMetaData);
    }


}
