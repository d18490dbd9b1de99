package com.kingdee.bos.qing.common.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in for Qing's TracerUtil: opens spans and, on close, logs each one's duration at debug level. */
public final class TracerUtil {
    private static final Log LOG = LogFactory.getLog(TracerUtil.class);

    private TracerUtil() {
    }

    public static TraceSpan create(String name) {
        return new TraceSpan(name);
    }

    public static void close(TraceSpan span) {
        if (span != null && LOG.isDebugEnabled()) {
            LOG.debug(span.describe());
        }
    }
}
