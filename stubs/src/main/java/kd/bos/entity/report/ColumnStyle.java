// Host platform stand-in: how a report column is shown: its text's alignment.
package kd.bos.entity.report;

public class ColumnStyle {

    private String textAlign;

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
