// Stand-in for a query result: rows to iterate, closed after use.
package kd.bos.algo;

public interface DataSet extends AutoCloseable, Iterable<Row> {
    @Override
    void close();
}
