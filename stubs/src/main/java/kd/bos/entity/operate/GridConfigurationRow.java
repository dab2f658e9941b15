// Host platform stand-in: one column of a user's grid configuration: its field, position, and whether it is hidden.
package kd.bos.entity.operate;

public class GridConfigurationRow {

    private final String fieldKey;
    private final String caption;
    private final int seq;
    private boolean hide;

    public GridConfigurationRow(String fieldKey, String caption, int seq) {
        this.fieldKey = fieldKey;
        this.caption = caption;
        this.seq = seq;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
