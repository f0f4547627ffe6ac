// Stand-in for the platform's tracer: opens a span per traced call.
package kd.bos.dataentity.trace;

public class EntityTracer {
    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }
}
