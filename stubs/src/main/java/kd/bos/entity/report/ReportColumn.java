// Host platform stand-in: a report's data column: type, display format, frozen or not.
package kd.bos.entity.report;

import kd.bos.entity.format.FormatObject;

public class ReportColumn extends AbstractReportColumn {

    private String fieldType;
    private FormatObject userFormat;
    private boolean freeze;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public FormatObject getUserFormat() {
        return userFormat;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }
}
