// Host platform stand-in: makes DataSets from rows held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class Algo {

    private final String algoKey;

    private Algo(String algoKey) {
        this.algoKey = algoKey;
    }

    public static Algo create(String algoKey) {
        return new Algo(algoKey);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    /** A DataSet of the given rows (each as many values as the meta has fields). */
    public DataSet createDataSet(Iterable<Object[]> rows, RowMeta rowMeta) {
        List<Object[]> list = new ArrayList<>();
        for (Object[] row : rows) {
            if (row.length != rowMeta.getFields().length) {
                throw new IllegalArgumentException(algoKey + ": a row of " + row.length + " values for " + rowMeta);
            }
            list.add(row.clone());
        }
        return new DataSet(rowMeta, list);
    }
}
