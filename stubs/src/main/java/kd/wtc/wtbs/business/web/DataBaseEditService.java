// Replacement of the outside module kd.wtc.wtbs: parameters to open forms, lists and bills.
package kd.wtc.wtbs.business.web;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public final class DataBaseEditService {

    private DataBaseEditService() {
    }

    /** Opens the bill form on the row of that primary key. */
    public static BillShowParameter getBillShowParameter(String formId, ShowType showType, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /** Opens the list of a bill form in the list form given (null: the host's list form bos_list). */
    public static ListShowParameter getListShowParameter(String billFormId, String listFormId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(listFormId == null ? "bos_list" : listFormId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
