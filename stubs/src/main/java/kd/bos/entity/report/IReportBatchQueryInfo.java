// Host platform stand-in: how a report's query is split into batches: the rows a batch (the plug-in sets it), the batch being queried and its rows (the host sets them).
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {

    void setCountPerBatch(int countPerBatch);

    int getCountPerBatch();

    /** The host sets the batch it queries next: its index (from 0) and its rows of queryBatchBy. */
    void setCurrentBatch(int index, List<Row> rows);

    int getCurrentBatchIndex();

    List<Row> getCurrentBatchRows();
}
