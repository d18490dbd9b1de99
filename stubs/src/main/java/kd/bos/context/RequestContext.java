package kd.bos.context;

/**
 * Stand-in for Cosmic's RequestContext: who the current request runs as. The thread's context when
 * one was set by copyAndSet; otherwise built afresh from the system properties kd.context.* on each
 * get() (not stored, so a changed property shows at once). Plain fields only: it is stored through Gson.
 */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    private String accountId;
    private String tenantId;
    private long userId;
    private String userOpenId;
    private long orgId;
    private String userName;
    private String globalSessionId;

    private RequestContext() {
    }

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        return context != null ? context : fromSystemProperties();
    }

    /** Sets a copy of the given context on this thread and returns the copy; null clears the thread's context. */
    public static RequestContext copyAndSet(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
            return null;
        }
        RequestContext copy = new RequestContext();
        copy.accountId = context.accountId;
        copy.tenantId = context.tenantId;
        copy.userId = context.userId;
        copy.userOpenId = context.userOpenId;
        copy.orgId = context.orgId;
        copy.userName = context.userName;
        copy.globalSessionId = context.globalSessionId;
        CURRENT.set(copy);
        return copy;
    }

    private static RequestContext fromSystemProperties() {
        RequestContext context = new RequestContext();
        context.accountId = System.getProperty("kd.context.accountId");
        context.tenantId = System.getProperty("kd.context.tenantId");
        context.userId = longProperty("kd.context.userId");
        context.userOpenId = System.getProperty("kd.context.userOpenId");
        context.orgId = longProperty("kd.context.orgId");
        context.userName = System.getProperty("kd.context.userName");
        context.globalSessionId = System.getProperty("kd.context.globalSessionId");
        return context;
    }

    private static long longProperty(String key) {
        String value = System.getProperty(key);
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
