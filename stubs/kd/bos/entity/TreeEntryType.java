// Stand-in for the type of a tree entry's rows (rows carry id, pid and isGroupNode).
package kd.bos.entity;

public class TreeEntryType extends EntryType {
    public TreeEntryType(String name) {
        super(name);
    }
}
