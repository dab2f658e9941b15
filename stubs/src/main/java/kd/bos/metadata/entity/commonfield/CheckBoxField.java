// Host platform stand-in: a check box field's metadata: how it is shown (showStyle).
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public class CheckBoxField extends Field {

    private int showStyle;

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public int getShowStyle() {
        return showStyle;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> field = super.toMap();
        field.put("showStyle", showStyle);
        return field;
    }
}
