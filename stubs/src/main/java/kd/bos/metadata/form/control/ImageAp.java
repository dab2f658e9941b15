// Host platform stand-in: an image's metadata: the address of the picture it shows.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    private String imageKey;

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    @Override
    protected String getType() {
        return "Image";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("imageKey", imageKey);
        return control;
    }
}
