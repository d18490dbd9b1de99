package kd.bos.logging;

/** Stand-in for Cosmic's logger interface; LogFactory hands it on to slf4j. */
public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(Throwable e);

    void error(String msg, Throwable e);

    void error(String msg, Object... args);

    void debug(String msg);

    boolean isDebugEnabled();
}
