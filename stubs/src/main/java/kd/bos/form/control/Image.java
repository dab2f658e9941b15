// Host platform stand-in: an image control; keeps the address of the picture it shows.
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    public Image(String key) {
        super(key);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
