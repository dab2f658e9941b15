// Host platform stand-in: a page's cache of strings.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** A large text (kept apart from the small ones). */
    String getBigObject(String key);

    void putBigObject(String key, String value);
}
