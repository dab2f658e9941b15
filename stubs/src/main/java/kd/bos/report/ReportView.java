// Host platform stand-in: a report form's view that keeps what it shows.
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class ReportView extends FormView implements IReportView {

    public ReportView(FormShowParameter parameter, IDataModel model, IFormView parentView) {
        super(parameter, model, parentView);
    }
}
