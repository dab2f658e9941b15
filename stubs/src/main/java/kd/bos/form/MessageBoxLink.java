// Host platform stand-in: a link inside a message's text, put at the marker #{index}; clicking it closes the box as CUSTOM.
package kd.bos.form;

public class MessageBoxLink {

    private int index;
    private String text;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
