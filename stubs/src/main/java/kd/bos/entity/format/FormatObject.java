// Host platform stand-in: a column's display format.
package kd.bos.entity.format;

public class FormatObject {

    private DateFormatObject dateFormat;

    public DateFormatObject getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }
}
