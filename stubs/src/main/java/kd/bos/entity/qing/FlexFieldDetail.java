package kd.bos.entity.qing;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.flex.FlexProperty;
import kd.bos.host.HostData;

/**
 * Stand-in for Qing's FlexFieldDetail: a flex value made readable, flex property name -> the base
 * data row's name or the text, in the order added.
 */
public class FlexFieldDetail {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    /** The field and its stored JSON are not needed here: the caller adds what it read from them. */
    public FlexFieldDetail(FlexField flexField, String flexJsonValue) {
    }

    public void addBaseFlexData(FlexBaseDataProp baseDataProp) {
        values.put(baseDataProp.getFlexProperty().getName(), baseDataProp.getDisplayText());
    }

    public void addTextFlexPropData(FlexProperty flexProperty, String value) {
        values.put(flexProperty.getName(), value);
    }

    /** {"property name": "value", ...} */
    public String formateAsJson() {
        return HostData.GSON.toJson(values);
    }
}
