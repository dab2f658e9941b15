// Host platform stand-in: multi-language resources; a text is given back as it is handed in.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
