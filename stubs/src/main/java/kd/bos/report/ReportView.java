// Host platform stand-in: a report form's view that keeps what it shows.
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class ReportView extends FormView implements IReportView {

    private final ReportQueryParam queryParam;

    /** The report runs with the query it was opened with (ReportShowParameter), else with an empty filter. */
    public ReportView(FormShowParameter parameter, IDataModel model, IFormView parentView) {
        super(parameter, model, parentView);
        ReportQueryParam given = parameter instanceof ReportShowParameter ? ((ReportShowParameter) parameter).getQueryParam() : null;
        this.queryParam = given == null ? new ReportQueryParam() : given;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
