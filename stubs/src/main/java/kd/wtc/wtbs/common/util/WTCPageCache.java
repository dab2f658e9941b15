// Replacement of the outside module kd.wtc.wtbs: typed values over the page cache of a form.
package kd.wtc.wtbs.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.cache.HRPageCache;

/** The page cache of a view (or a page cache itself), values kept as HRPageCache keeps them. */
public class WTCPageCache {

    private final HRPageCache cache;

    public WTCPageCache(IFormView view) {
        this(view.getPageCache());
    }

    public WTCPageCache(IPageCache pageCache) {
        this.cache = new HRPageCache(pageCache);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return cache.get(key, type);
    }
}
