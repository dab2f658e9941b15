// Host platform stand-in: a list form's view that keeps what it shows; its entity is the listed bill form.
package kd.bos.list;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class ListView extends FormView implements IListView {

    public ListView(ListShowParameter parameter, IDataModel model, IFormView parentView) {
        super(parameter, model, parentView);
    }

    @Override
    public String getEntityId() {
        String billFormId = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return billFormId == null ? super.getEntityId() : billFormId;
    }
}
