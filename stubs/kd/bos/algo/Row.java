// Stand-in for a row of a query result, read by column index.
package kd.bos.algo;

public interface Row {
    Object get(int index);
}
