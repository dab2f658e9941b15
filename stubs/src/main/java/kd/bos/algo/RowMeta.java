// Host platform stand-in: the fields of a DataSet, in order.
package kd.bos.algo;

import java.util.Arrays;
import java.util.stream.Collectors;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    /** The index of a field by its name (case ignored), or -1. */
    int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    int index(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + this);
        }
        return index;
    }

    @Override
    public String toString() {
        return Arrays.stream(fields).map(Field::getName).collect(Collectors.joining(", ", "RowMeta[", "]"));
    }
}
