// Host platform stand-in: builds a DataSet of a given row meta (the project builds empty ones only).
package kd.bos.algo;

import java.util.ArrayList;

public class DataSetBuilder {

    private final RowMeta rowMeta;

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSet build() {
        return new DataSet(rowMeta, new ArrayList<>());
    }
}
