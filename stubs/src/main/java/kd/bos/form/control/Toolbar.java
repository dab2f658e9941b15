// Host platform stand-in: a toolbar; keeps who hears clicks on its items.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** The listeners that the host calls on an item click (beforeItemClick, then itemClick), in the order added. */
    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }
}
