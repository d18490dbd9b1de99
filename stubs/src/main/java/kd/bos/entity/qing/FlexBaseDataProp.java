package kd.bos.entity.qing;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.flex.FlexProperty;

/**
 * Stand-in for Qing's FlexBaseDataProp: a flex property whose value is a row of a base data entity,
 * and that row once loaded. The row is valid unless its "enable" is "0".
 */
public class FlexBaseDataProp {
    private final FlexProperty flexProperty;
    private final BasedataEntityType type;
    private DynamicObject dynamicObject;

    public FlexBaseDataProp(FlexProperty flexProperty, BasedataEntityType type) {
        this.flexProperty = flexProperty;
        this.type = type;
    }

    public String getEntityName() {
        return type.getName();
    }

    public String getPrimaryKey() {
        return type.getPrimaryKey().getName();
    }

    /** The fields the row is loaded with: primary key, number, name, and "enable" when the entity has it. */
    public String getSupportedSubPropertysAsString() {
        String fields = getPrimaryKey() + "," + type.getNumberProperty() + "," + type.getNameProperty();
        return type.findProperty("enable") == null ? fields : fields + ",enable";
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public boolean checkValid() {
        return dynamicObject != null && !"0".equals(dynamicObject.getString("enable"));
    }

    FlexProperty getFlexProperty() {
        return flexProperty;
    }

    /** The row's name. */
    String getDisplayText() {
        return dynamicObject == null ? null : dynamicObject.getString(type.getNameProperty());
    }
}
