// Host platform stand-in: the view of a form opened by the host (a bill or dynamic form).
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView extends kd.bos.form.FormView {

    public FormView(FormShowParameter formShowParameter, IDataModel model, IFormView parentView) {
        super(formShowParameter, model, parentView);
    }
}
