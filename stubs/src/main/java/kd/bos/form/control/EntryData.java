// Host platform stand-in: the rows an entry grid shows.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {

    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    /** The rows, in the grid's order (that of the model's entry). */
    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
