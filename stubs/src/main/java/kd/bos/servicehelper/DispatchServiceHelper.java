package kd.bos.servicehelper;

import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

/**
 * Stand-in for Cosmic's DispatchServiceHelper: calls a business service of an app through the
 * app's DispatchService (ServiceLookup) and returns its answer, UTF-8 JSON bytes.
 */
public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static byte[] invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        DispatchService service = ServiceLookup.lookup(DispatchService.class, appId);
        return (byte[]) service.invoke("kd.bos.service.ServiceFactory", serviceName, methodName, args);
    }
}
