// Host platform stand-in: the page cache that a stand-in view keeps, a map of strings.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, String> bigObjects = new ConcurrentHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
        bigObjects.remove(key);
    }

    @Override
    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }

    @Override
    public String getBigObject(String key) {
        return bigObjects.get(key);
    }

    @Override
    public void putBigObject(String key, String value) {
        if (value == null) {
            bigObjects.remove(key);
        } else {
            bigObjects.put(key, value);
        }
    }
}
