// Host platform stand-in: the view of a report form.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {

    /** The report's query: the filter it runs with. */
    ReportQueryParam getQueryParam();
}
