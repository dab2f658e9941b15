// Host platform stand-in: a report's data plug-in: the host gives it the query, asks it for the rows (query, batch by batch where queryBatchBy splits them) and the columns.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    /** The rows of the query, or of its current batch (queryParam.byBatchInfo()). */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    /**
     * The rows that split the query into batches (byBatchInfo().getCountPerBatch() rows a batch),
     * each batch then queried with its rows as byBatchInfo().getCurrentBatchRows(); null (the
     * base) when query gives all rows at once.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return null;
    }

    /** The columns the report shows, from those of its layout; the base keeps them as they are. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /** The host gives the plug-in the query before calling it. */
    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
