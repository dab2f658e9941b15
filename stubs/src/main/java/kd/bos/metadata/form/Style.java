// Host platform stand-in: the style of a control in a layout: its margins.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Margin getMargin() {
        return margin;
    }

    /** The style, as the client reads it. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (margin != null) {
            map.put("m", margin.toMap());
        }
        return map;
    }
}
