// Host platform stand-in: a container (panel) of controls: its items, in order, and whether it is collapsed.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();
    private boolean collapse;

    public Container() {
    }

    public Container(String key) {
        super(key);
    }

    /** The controls inside, in order (live list). */
    public List<Control> getItems() {
        return items;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }

    /** Removes the controls of those keys from the container. */
    public void deleteControls(String... keys) {
        List<String> removed = Arrays.asList(keys);
        items.removeIf(item -> removed.contains(item.getKey()));
    }

    /** Inserts at that index the controls that the metadata describe (ControlAp.createControl). */
    public void insertControls(int index, List<Map<String, Object>> controls) {
        int at = Math.min(Math.max(index, 0), items.size());
        for (Map<String, Object> meta : controls) {
            Control control = build(meta);
            control.setView(getView());
            items.add(at++, control);
        }
    }

    /** The runtime control that a control's metadata describe: its key, its kind ("type") and, for a panel, its items. */
    @SuppressWarnings("unchecked")
    public static Control build(Map<String, Object> meta) {
        String key = (String) meta.get("key");
        String type = String.valueOf(meta.get("type"));
        Control control;
        if (meta.get("items") instanceof List) {
            Container container = new Container(key);
            for (Object item : (List<Object>) meta.get("items")) {
                container.getItems().add(build((Map<String, Object>) item));
            }
            control = container;
        } else if ("Label".equals(type)) {
            Label label = new Label(key);
            label.setText(meta.get("text") == null ? null : String.valueOf(meta.get("text")));
            control = label;
        } else if ("Image".equals(type)) {
            Image image = new Image(key);
            image.setUrl(meta.get("imageKey") == null ? null : String.valueOf(meta.get("imageKey")));
            control = image;
        } else if ("Field".equals(type)) {
            control = new FieldEdit(key);
        } else {
            control = new Control(key);
        }
        return control;
    }
}
