// Host platform stand-in: an HTML control; keeps the content it shows.
package kd.bos.form.control;

public class Html extends Control {

    private String content;

    public Html(String key) {
        super(key);
    }

    /** Shows that HTML (the host's name for it). */
    public void setConent(String content) {
        this.content = content;
    }

    public String getConent() {
        return content;
    }
}
