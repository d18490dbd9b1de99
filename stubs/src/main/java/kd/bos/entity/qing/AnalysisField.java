package kd.bos.entity.qing;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Stand-in for Qing's AnalysisField: a field of an entity offered for analysis, or (refProp1) a field
 * of the base data a base data field points to, named "field.ref". The base data's primary key is
 * offered but not for analysis.
 */
public class AnalysisField {
    private final FieldProp srcFieldProp;
    private final FieldProp refProp1;

    /** parentField, refProp2 and refEntityNumber (the entity of refProp1) are not needed here. */
    public AnalysisField(Object parentField, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1,
            Object refProp2, String refEntityNumber) {
        this.srcFieldProp = (FieldProp) srcFieldProp;
        this.refProp1 = (FieldProp) refProp1;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    /** The field holding the value: the base data's field, else the field itself. */
    public IFieldHandle getFieldProp() {
        return refProp1 != null ? refProp1 : srcFieldProp;
    }

    public String getFullFieldName() {
        return refProp1 == null ? srcFieldProp.getFullName() : srcFieldProp.getFullName() + "." + refProp1.getName();
    }

    /** The entity number or entry key the field belongs to. */
    public String getEntityKey() {
        return srcFieldProp.getParent().getName();
    }

    public boolean isAnalysis() {
        return !(refProp1 instanceof LongProp);
    }

    public List<ValueMapItem> getComboItems() {
        return srcFieldProp instanceof ComboProp ? ((ComboProp) srcFieldProp).getComboItems()
                : Collections.<ValueMapItem>emptyList();
    }

    /** Its Field: caption "Field" or "Field.Ref", kind from the column type; a FlexField for a flex field. */
    public Field buildField() {
        LocaleString caption = new LocaleString(refProp1 == null ? srcFieldProp.getCaption()
                : srcFieldProp.getCaption() + "." + refProp1.getCaption());
        int fieldType = QingFieldType.of(getFieldProp().getDbType()).toNumber();
        if (srcFieldProp instanceof FlexProp) {
            return new FlexField(caption, fieldType, ((FlexProp) srcFieldProp).getFlexPropertyKeys());
        }
        Map<String, Object> customInfo = srcFieldProp instanceof MulBasedataProp
                ? Collections.<String, Object>singletonMap("MulBaseData", Boolean.TRUE)
                : Collections.<String, Object>emptyMap();
        return new Field(caption, fieldType, customInfo);
    }
}
