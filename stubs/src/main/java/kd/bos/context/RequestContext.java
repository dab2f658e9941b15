// Host platform stand-in: the request's context, the current user and org, set by whoever starts the host.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext(0L, 0L);

    private final long currUserId;
    private final long orgId;

    private RequestContext(long currUserId, long orgId) {
        this.currUserId = currUserId;
        this.orgId = orgId;
    }

    /** The current context. */
    public static RequestContext get() {
        return current;
    }

    /** Signs a user in for an org: whoever starts the host calls it; the user has every permission. */
    public static RequestContext set(long currUserId, long orgId) {
        current = new RequestContext(currUserId, orgId);
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    /** The user's language: the stand-in has one, that of its texts (LocaleString). */
    public Lang getLang() {
        return Lang.zh_CN;
    }
}
