// Host platform stand-in: an item of an anchor control: its caption, the control it jumps to, and its child items.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class AnchorItems {

    private String caption;
    private String target;
    private List<AnchorItems> items = new ArrayList<>();

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public List<AnchorItems> getItems() {
        return items;
    }

    public void setItems(List<AnchorItems> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }
}
