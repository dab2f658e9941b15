package kd.wtc.wtte.formplugin.web.revision;


import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListView;

/** The revision bills' data file, and what a user does on a bill: add people through the picker, fill a row. */
final class RevisionBillTestData {

    private RevisionBillTestData() {
    }

    static void load() throws Exception {
        Store.reset("/revision-bill-data.json");
        RequestContext.set(7L, 1L);
    }

    /** The form last opened from a view. */
    static FormView shown(IFormView view) {
        FormShowParameter last = ((FormView) view).getShownForms().get(((FormView) view).getShownForms().size() - 1);
        return (FormView) view.getView(last.getPageId());
    }

    /** "addperson", then the files chosen in the picker. */
    static void addPeople(IFormView bill, Object... fileIds) {
        FormHost.of(bill).invokeOperation("addperson");
        FormView picker = shown(bill);
        FormHost.of(picker).selectRows(fileIds);
        picker.returnDataToParent(((ListView) picker).getSelectedRows());
        picker.close();
    }

    /** Fills the dates of a row. */
    static void dates(IFormView bill, int row, String start, String end) {
        bill.getModel().setValue("startdate", Values.toDate(start), row);
        bill.getModel().setValue("enddate", Values.toDate(end), row);
    }
}
