package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's MulComboProp: a "mulcombo" field storing several item values joined by commas. */
public class MulComboProp extends ComboProp {

    public MulComboProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent);
    }
}
