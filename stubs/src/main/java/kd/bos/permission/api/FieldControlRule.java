package kd.bos.permission.api;

import java.util.Collections;
import java.util.Set;

/** Stand-in for Cosmic's FieldControlRule: the fields of an entity a user may not read. */
public class FieldControlRule {
    private final Set<String> canNotReadFields;

    public FieldControlRule(Set<String> canNotReadFields) {
        this.canNotReadFields = Collections.unmodifiableSet(canNotReadFields);
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }
}
