// Host platform stand-in: multi-language resources; a text is given back as it is handed in, with its arguments filled in.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
