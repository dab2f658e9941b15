// Replacement of the outside module kd.wtc.wtbs: typed values over the page cache of a form.
package kd.wtc.wtbs.common.util;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.cache.HRPageCache;

/** The page cache of a view (or a page cache itself), values kept as HRPageCache keeps them. */
public class WTCPageCache {

    private final IPageCache pageCache;
    private final HRPageCache cache;

    public WTCPageCache(IFormView view) {
        this(view.getPageCache());
    }

    public WTCPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
        this.cache = new HRPageCache(pageCache);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return cache.get(key, type);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /** All the values of the page cache, as the texts it keeps, by key. */
    public Map<String, String> getAll() {
        return pageCache.getAll();
    }
}
