// Replacement of the outside module kd.hr.hbp: the full address of a stored image.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** The full address of an image stored by its path, as the host serves it (an address is given back as it is). */
    public static String getImageFullUrl(String path) {
        return UrlService.getImageFullUrl(path == null ? null : path.trim());
    }
}
