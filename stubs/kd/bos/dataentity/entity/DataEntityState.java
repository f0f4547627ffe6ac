// Stand-in for an entity's state: whether a big entry of it is loaded in batches.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private boolean splitPage;

    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }
}
