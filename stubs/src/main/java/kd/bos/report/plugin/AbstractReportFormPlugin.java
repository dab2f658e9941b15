// Host platform stand-in: the base of a report form's plug-ins: its view is the report's, and it may refuse a query.
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    /** Whether the query may run; the host runs it only when this is true. The base refuses none. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** The report's query (its filter). */
    public ReportQueryParam getQueryParam() {
        return getView().getQueryParam();
    }

    /** Before the query runs (after verifyQuery): a plug-in may set the query's custom parameter. */
    public void beforeQuery(ReportQueryParam queryParam) {
    }

    /** After the query ran. */
    public void afterQuery(ReportQueryParam queryParam) {
    }

    /** After the report's list got rows (gridPK: the list's key), before it shows them. */
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }
}
