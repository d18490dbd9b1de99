package com.kingdee.bos.qing.util;

import java.util.Map;

/** Stand-in for Qing's NameUtil: short names for full (dotted) field names. */
public final class NameUtil {
    private NameUtil() {
    }

    /**
     * The last dotted segment of fullName; when that name was given before (as counted in seen), it is
     * numbered: name, name1, name2... skipping any number already taken. Every name given is recorded in seen.
     */
    public static String getPureName(String fullName, Map<String, Integer> seen) {
        if (fullName == null) {
            return null;
        }
        String pure = fullName.substring(fullName.lastIndexOf('.') + 1);
        Integer times = seen.get(pure);
        if (times == null) {
            seen.put(pure, 1);
            return pure;
        }
        int number = times;
        String alias = pure + number;
        while (seen.containsKey(alias)) {
            number++;
            alias = pure + number;
        }
        seen.put(pure, number + 1);
        seen.put(alias, 1);
        return alias;
    }
}
