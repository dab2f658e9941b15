// Host platform stand-in: how a chart's series labels its items: shown or not, font size, position.
package kd.bos.form.chart;

public class Label {

    private boolean show;
    private String fontSize;
    private Position position;

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }
}
