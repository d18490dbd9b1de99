package kd.bos.entity.qing;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;

/** Stand-in for Qing's FlexField: the Field of a flex field, knowing the flex properties it offers. */
public class FlexField extends Field {
    private final List<String> flexPropertyKeys;

    public FlexField(LocaleString name, int fieldType, List<String> flexPropertyKeys) {
        super(name, fieldType, Collections.<String, Object>emptyMap());
        this.flexPropertyKeys = flexPropertyKeys;
    }

    /** The flex property of that key when the field offers it, else null. */
    public FlexProperty getFlexProp(String key) {
        return flexPropertyKeys.contains(key) ? FlexEntityMetaUtils.getFlexProperty(key) : null;
    }
}
