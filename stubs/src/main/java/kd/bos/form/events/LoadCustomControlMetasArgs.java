// Host platform stand-in: the event where plug-ins add controls' metadata to a form's layout; each item {"id": container key, "items": [control metadata]}.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    /** The metadata added (live list). */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
