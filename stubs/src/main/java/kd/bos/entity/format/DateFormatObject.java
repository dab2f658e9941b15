// Host platform stand-in: a date display pattern.
package kd.bos.entity.format;

public class DateFormatObject {

    private String dateFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
