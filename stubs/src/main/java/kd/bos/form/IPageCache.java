// Host platform stand-in: a page's cache of strings.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** All the (small) values, by key. */
    Map<String, String> getAll();

    /** A large text (kept apart from the small ones). */
    String getBigObject(String key);

    void putBigObject(String key, String value);
}
