package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's AccountUtils: the account's database instances are the host data
 * "routes", one DBInstance each (route key, "instance", "dbType"). The host data holds one
 * account, so the account and tenant ids select nothing.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    @SuppressWarnings("unchecked")
    public static Account getCorrectAccount(String accountId, String tenantId) {
        List<DBInstance> instances = new ArrayList<>();
        for (Map.Entry<String, Object> entry : HostData.map("routes").entrySet()) {
            Map<String, Object> route = (Map<String, Object>) entry.getValue();
            instances.add(new DBInstance(entry.getKey(), (String) route.get("instance"), (String) route.get("dbType")));
        }
        return new Account(instances);
    }
}
