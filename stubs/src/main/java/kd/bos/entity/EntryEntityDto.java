package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for Cosmic's EntryEntityDto: an entity or entry as a table: key, parent key, primary key field, name. */
public class EntryEntityDto {
    private final String key;
    private final String parentKey;
    private final String pkFieldName;
    private final LocaleString name;
    private final boolean dbIgnore;

    public EntryEntityDto(String key, String parentKey, String pkFieldName, LocaleString name, boolean dbIgnore) {
        this.key = key;
        this.parentKey = parentKey;
        this.pkFieldName = pkFieldName;
        this.name = name;
        this.dbIgnore = dbIgnore;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isDBIgnore() {
        return dbIgnore;
    }
}
