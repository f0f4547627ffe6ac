// Stand-in for the page cache contract: string values kept for a view's life.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
