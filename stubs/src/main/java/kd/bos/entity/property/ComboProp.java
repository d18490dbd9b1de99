package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.ValueMapItem;

/** Stand-in for Cosmic's ComboProp: a "combo" field (VARCHAR) storing the value of one of its "items" ({value, name}). */
public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<ValueMapItem>();

    @SuppressWarnings("unchecked")
    public ComboProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.VARCHAR);
        Object items = field.get("items");
        if (items != null) {
            for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                comboItems.add(new ValueMapItem(text(item, "value"), new LocaleString(text(item, "name"))));
            }
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
