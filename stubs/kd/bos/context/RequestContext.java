// Stand-in for the request context: the current user of this thread's request.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    /**
     * Every thread starts with user id 1 in this stub, whereas the platform takes the user id from
     * the signed-in request.
     */
    private long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
