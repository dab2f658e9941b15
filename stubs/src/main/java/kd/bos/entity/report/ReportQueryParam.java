// Host platform stand-in: a report's query: its filter, custom parameter and batches.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;

public class ReportQueryParam {

    private FilterInfo filter = new FilterInfo();
    private Object customParam;
    private final IReportBatchQueryInfo batchInfo = new BatchInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Object getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Object customParam) {
        this.customParam = customParam;
    }

    /** How the query is split into batches. */
    public IReportBatchQueryInfo byBatchInfo() {
        return batchInfo;
    }

    private static class BatchInfo implements IReportBatchQueryInfo {

        private int countPerBatch;
        private int currentBatchIndex;
        private List<Row> currentBatchRows = new ArrayList<>();

        @Override
        public void setCountPerBatch(int countPerBatch) {
            this.countPerBatch = countPerBatch;
        }

        @Override
        public int getCountPerBatch() {
            return countPerBatch;
        }

        @Override
        public void setCurrentBatch(int index, List<Row> rows) {
            this.currentBatchIndex = index;
            this.currentBatchRows = rows;
        }

        @Override
        public int getCurrentBatchIndex() {
            return currentBatchIndex;
        }

        @Override
        public List<Row> getCurrentBatchRows() {
            return currentBatchRows;
        }
    }
}
