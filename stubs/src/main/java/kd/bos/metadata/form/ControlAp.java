// Host platform stand-in: a control's metadata in a layout (key, name, style, width); createControl gives what the client reads, buildRuntimeControl the view's control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public abstract class ControlAp {

    private String key;
    private LocaleString name;
    private Style style;
    private LocaleString width;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    /** The kind of control ("Label", "Button", ...). */
    protected abstract String getType();

    /** The metadata as the client reads it: {"key", "type", "name", "width", "style", and each kind's own}. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", getType());
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        if (width != null) {
            control.put("width", width.getLocaleValue());
        }
        if (style != null) {
            control.put("style", style.toMap());
        }
        return control;
    }

    /** The view's control that the metadata describe. */
    public Control buildRuntimeControl() {
        return Container.build(createControl());
    }
}
