// Stand-in for the distinct mode that takes entry rows into account.
package kd.bos.orm.query;

public class WithEntityEntryDistinctable implements Distinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
