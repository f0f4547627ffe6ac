// Stand-in for a list column's description.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {
}
