// Stand-in for the client channel: keeps every call in order so it can be read back.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ClientViewProxy implements IClientViewProxy {
    /** One call: the proxy method, the control key, then the arguments. */
    public static class Call {
        public final String method;
        public final String key;
        public final Object[] args;

        Call(String method, String key, Object... args) {
            this.method = method;
            this.key = key;
            this.args = args;
        }
    }

    private final List<Call> calls = new ArrayList<>();
    private final Set<String> lazySummaryGrids = new LinkedHashSet<>();

    /** The calls of one proxy method, or of one client method for invoke and pre-invoke calls. */
    public List<Call> calls(String name) {
        return calls.stream().filter(c -> c.method.equals(name)
                || (c.method.endsWith("nvokeControlMethod") && name.equals(c.args[0])))
                .collect(Collectors.toList());
    }

    public Set<String> getLazySummaryGrids() {
        return lazySummaryGrids;
    }

    @Override
    public void invokeControlMethod(String key, String method, Object... args) {
        calls.add(new Call("invokeControlMethod", key, prepend(method, args)));
    }

    @Override
    public void preInvokeControlMethod(String key, String method, Object... args) {
        calls.add(new Call("preInvokeControlMethod", key, prepend(method, args)));
    }

    private static Object[] prepend(String method, Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = method;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        calls.add(new Call("setEntryProperty", key, property, value));
    }

    @Override
    public void addLazySummaryGrid(String key) {
        calls.add(new Call("addLazySummaryGrid", key));
        lazySummaryGrids.add(key);
    }

    @Override
    public void stopUpdateGridCell(String key, boolean stop) {
        calls.add(new Call("stopUpdateGridCell", key, stop));
    }

    @Override
    public void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping) {
        calls.add(new Call("updateCellFmt", key, rowsFmtMapping));
    }
}
