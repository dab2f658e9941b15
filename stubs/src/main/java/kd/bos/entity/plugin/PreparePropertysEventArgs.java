// Host platform stand-in: the event where an operation's plug-in names the fields that the operation must load.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    /** The fields to load (live list). */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
