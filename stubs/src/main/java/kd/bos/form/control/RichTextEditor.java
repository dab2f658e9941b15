// Host platform stand-in: a rich text editor; keeps the text it shows (which the user may edit).
package kd.bos.form.control;

public class RichTextEditor extends Control {

    private String text;

    public RichTextEditor(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
