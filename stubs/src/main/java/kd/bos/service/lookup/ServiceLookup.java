package kd.bos.service.lookup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.host.HostData;
import kd.bos.service.DispatchService;

/**
 * Stand-in for Cosmic's ServiceLookup: every app's DispatchService is one in-process dispatcher
 * that serves the two remote methods the plug-in calls, both answering the usable entity tree
 * built from the host data "apps" and "entities":
 * <ul>
 * <li>PermissionService.getUsableEntitiesInfo(userId): the tree as a JSON string;</li>
 * <li>DataMiddleOfficeService.getUsableEntities(params): {"data": tree} as UTF-8 JSON bytes.</li>
 * </ul>
 * The tree is a JSON array of clouds {id, name, children}, each child an app {id, name, children},
 * each of its children an entity {id: number, name: caption}. Clouds and apps always carry
 * "children" (possibly empty); entities never do.
 */
public final class ServiceLookup {

    private ServiceLookup() {
    }

    public static <T> T lookup(Class<T> serviceClass, String appId) {
        if (serviceClass != DispatchService.class) {
            throw new KDException("no service " + serviceClass.getName() + " in app " + appId);
        }
        return serviceClass.cast(new LocalDispatchService());
    }

    private static final class LocalDispatchService implements DispatchService {

        @Override
        public Object invoke(String factoryName, String serviceName, String methodName, Object[] args) {
            String method = serviceName + "." + methodName;
            if ("PermissionService.getUsableEntitiesInfo".equals(method)) {
                return HostData.GSON.toJson(usableEntityTree());
            }
            if ("DataMiddleOfficeService.getUsableEntities".equals(method)) {
                Map<String, Object> wrap = new LinkedHashMap<>();
                wrap.put("data", usableEntityTree());
                return HostData.GSON.toJson(wrap).getBytes(StandardCharsets.UTF_8);
            }
            throw new KDException("no service method " + method + " (" + factoryName + ")");
        }

        @SuppressWarnings("unchecked")
        private static List<Map<String, Object>> usableEntityTree() {
            List<Map<String, Object>> clouds = new ArrayList<>();
            for (Map<String, Object> cloud : HostData.list("apps")) {
                List<Map<String, Object>> apps = new ArrayList<>();
                Object cloudApps = cloud.get("apps");
                if (cloudApps != null) {
                    for (Map<String, Object> app : (List<Map<String, Object>>) cloudApps) {
                        apps.add(node(app.get("id"), app.get("name"), entitiesOf(app.get("id"))));
                    }
                }
                clouds.add(node(cloud.get("id"), cloud.get("name"), apps));
            }
            return clouds;
        }

        private static List<Map<String, Object>> entitiesOf(Object appId) {
            List<Map<String, Object>> entities = new ArrayList<>();
            for (Map<String, Object> entity : HostData.list("entities")) {
                if (appId != null && appId.equals(entity.get("app"))) {
                    Object caption = entity.get("caption");
                    entities.add(node(entity.get("number"), caption == null ? entity.get("number") : caption, null));
                }
            }
            return entities;
        }

        private static Map<String, Object> node(Object id, Object name, List<Map<String, Object>> children) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", id);
            node.put("name", name);
            if (children != null) {
                node.put("children", children);
            }
            return node;
        }
    }
}
