// Host platform stand-in: a report column: its field key and whether it is hidden.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {

    private String fieldKey;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
