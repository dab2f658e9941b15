// Host platform stand-in: an entry's grid (its key is the entry's): the rows it shows, the rows selected, who hears clicks on its links.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** The listeners that the host calls on a link click, in the order added. */
    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    /** The indexes of the selected rows, in the order the user selected them. */
    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects rows (the host calls it). */
    public void selectRows(int... rows) {
        this.selectRows = rows.clone();
    }

    /** The rows of the model's entry that the grid shows. */
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }
}
