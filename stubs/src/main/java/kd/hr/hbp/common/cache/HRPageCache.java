// Replacement of the outside module kd.hr.hbp: typed values over a page's cache of strings.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.IPageCache;

/**
 * Wraps the page cache of one page (the form's own, so every wrapper of it sees the same values).
 * A text is kept as it is; any other value as JSON that carries its types, so that a Set of Longs
 * or a Map keyed by Long reads back as put.
 */
public class HRPageCache {

    private static final ParserConfig TYPES = new ParserConfig();

    static {
        TYPES.addAccept("java.util.");
    }

    private final IPageCache pageCache;

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, value instanceof String ? (String) value : JSON.toJSONString(value, SerializerFeature.WriteClassName));
        }
    }

    /** The value under the key read as the type; null when there is none. */
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        if (type == String.class) {
            return type.cast(text);
        }
        return JSON.parseObject(text, type, TYPES);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
