// Host platform stand-in: the addresses of the host's files (images are served under /images/).
package kd.bos.url;

public class UrlService {

    /** The full address of an image stored by its path (an address is given back as it is). */
    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http") || path.startsWith("/images/")) {
            return path;
        }
        return "/images/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
