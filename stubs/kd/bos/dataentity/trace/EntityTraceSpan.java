// Stand-in for a tracing span: closing it ends the span.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    /**
     * Ends nothing in this stub, unlike a platform span.
     */
    @Override
    public void close() {
    }
}
