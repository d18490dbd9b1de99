package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's MulBasedataProp: a "mulbasedata" field holding a list of ids of its "baseEntity". */
public class MulBasedataProp extends BasedataProp {

    public MulBasedataProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent);
    }
}
