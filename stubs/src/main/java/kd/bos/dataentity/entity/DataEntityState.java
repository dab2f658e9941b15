// Host platform stand-in: the state of a data entity: which of its properties (by ordinal) the user changed.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {

    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        if (ordinal >= 0) {
            bizChanged.set(ordinal, changed);
        }
    }

    public boolean isBizChanged(int ordinal) {
        return ordinal >= 0 && bizChanged.get(ordinal);
    }

    /** Whether the user changed any property. */
    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }
}
