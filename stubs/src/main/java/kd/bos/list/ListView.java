// Host platform stand-in: a list form's view that keeps what it shows; its entity is the listed bill form.
package kd.bos.list;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class ListView extends FormView implements IListView {

    /** The list's rows are shown by its list control, billlistap. */
    public ListView(ListShowParameter parameter, IDataModel model, IFormView parentView) {
        super(parameter, model, parentView);
        addControl(new BillList("billlistap"));
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    @Override
    public Object getFocusRowPkId() {
        return getBillList().getFocusRowPkId();
    }

    @Override
    public void refresh() {
        getBillList().refresh();
        getHost().loadList();
    }

    @Override
    public String getEntityId() {
        String billFormId = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return billFormId == null ? super.getEntityId() : billFormId;
    }
}
