// Stand-in for the paging info of an entry: batch size, stored row count and loaded batch start.
package kd.bos.dataentity.entity;

public class EntryInfo {
    private final DynamicObjectCollection rows;
    private final int pageSize;
    private Integer rowCount;
    private int startRowIndex;

    public EntryInfo(DynamicObjectCollection rows, int pageSize, Integer rowCount) {
        this.rows = rows;
        this.pageSize = pageSize;
        this.rowCount = rowCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public boolean inCurrentPage(int absoluteRow) {
        return absoluteRow >= startRowIndex && absoluteRow < startRowIndex + rows.size();
    }
}
