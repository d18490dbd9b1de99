package kd.bos.dc.mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.DBObject;
import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's management-center login service: the account's database objects are
 * the host data "routes", one DBObject each (number = route key, name = the route's "name",
 * null when it has none). The host data holds one account.
 */
public class LoginMCService {

    public static LoginMCService create() {
        return new LoginMCService();
    }

    @SuppressWarnings("unchecked")
    public List<DBObject> getDbInstanceList(String accountId) {
        List<DBObject> objects = new ArrayList<>();
        for (Map.Entry<String, Object> entry : HostData.map("routes").entrySet()) {
            Map<String, Object> route = (Map<String, Object>) entry.getValue();
            objects.add(new DBObject(entry.getKey(), (String) route.get("name")));
        }
        return objects;
    }
}
