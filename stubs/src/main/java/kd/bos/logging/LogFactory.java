package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Cosmic's LogFactory: each Log hands on to slf4j-simple. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        final Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                logger.info(msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                logger.warn(msg, args);
            }

            @Override
            public void warn(Throwable e) {
                logger.warn(e.getMessage(), e);
            }

            @Override
            public void error(String msg, Throwable e) {
                logger.error(msg, e);
            }

            @Override
            public void error(String msg, Object... args) {
                logger.error(msg, args);
            }

            @Override
            public void debug(String msg) {
                logger.debug(msg);
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }
        };
    }
}
