package kd.bos.service;

/** Stand-in for Cosmic's DispatchService: calls a method of a named service of an app. */
public interface DispatchService {

    Object invoke(String factoryName, String serviceName, String methodName, Object[] args);
}
