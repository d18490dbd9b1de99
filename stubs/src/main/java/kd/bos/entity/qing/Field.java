package kd.bos.entity.qing;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for Qing's Field: what an analysis field shows: caption, kind (QingFieldType number), custom info. */
public class Field {
    private final LocaleString name;
    private final int fieldType;
    private final Map<String, Object> customInfo;

    public Field(LocaleString name, int fieldType, Map<String, Object> customInfo) {
        this.name = name;
        this.fieldType = fieldType;
        this.customInfo = customInfo;
    }

    public LocaleString getName() {
        return name;
    }

    public int getFieldType() {
        return fieldType;
    }

    public Object getCustomInfo(String key) {
        return customInfo.get(key);
    }

    /** Every field here is read through the ORM. */
    public boolean isSupportOrm() {
        return true;
    }
}
