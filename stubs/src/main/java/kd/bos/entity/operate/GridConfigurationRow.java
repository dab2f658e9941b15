// Host platform stand-in: one column of a user's grid configuration: its field, position, and whether it is hidden.
package kd.bos.entity.operate;

public class GridConfigurationRow {

    private String fieldKey;
    private String caption;
    private int seq;
    private boolean hide;

    public GridConfigurationRow() {
    }

    public GridConfigurationRow(String fieldKey, String caption, int seq) {
        this.fieldKey = fieldKey;
        this.caption = caption;
        this.seq = seq;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
