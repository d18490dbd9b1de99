package kd.bos.framework.lifecycle;

/** Stand-in for Cosmic's lifecycle Service: what the mservice starts and stops. */
public interface Service {
    String getName();

    void start();

    void stop();

    boolean isStarted();
}
