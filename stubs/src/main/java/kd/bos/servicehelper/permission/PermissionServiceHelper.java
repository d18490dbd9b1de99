package kd.bos.servicehelper.permission;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.host.HostData;
import kd.bos.permission.api.FieldControlRule;

/**
 * Stand-in for Cosmic's PermissionServiceHelper, answering from the host data: "permissions" (entity
 * number -> ids of the users that hold it) and "cannotReadFields" (entity number -> field names).
 */
public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /** 1 when the host data grants the entity to the user, else 0. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNumber, String permissionItemId) {
        // This stub ignores orgId, appId and permissionItemId, unlike Cosmic, which checks that
        // permission item for the user in that org.
        Object users = HostData.map("permissions").get(entityNumber);
        if (users instanceof Collection) {
            for (Object user : (Collection<?>) users) {
                if (user instanceof Number ? ((Number) user).longValue() == userId
                        : String.valueOf(userId).equals(String.valueOf(user))) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /** The entity's fields the host data marks as not readable (empty when none). */
    public static FieldControlRule getFieldRulesSum(long userId, String appId, String entityNumber) {
        Set<String> fields = new LinkedHashSet<String>();
        Object names = HostData.map("cannotReadFields").get(entityNumber);
        if (names instanceof Collection) {
            for (Object name : (Collection<?>) names) {
                fields.add(String.valueOf(name));
            }
        }
        return new FieldControlRule(fields);
    }
}
