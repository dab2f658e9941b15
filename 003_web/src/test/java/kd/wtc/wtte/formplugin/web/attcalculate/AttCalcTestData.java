package kd.wtc.wtte.formplugin.web.attcalculate;

import java.io.IOException;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.Store;

/** The attendance-calculation tests' data file and the forms a form opened. */
final class AttCalcTestData {

    private AttCalcTestData() {
    }

    static void load() throws IOException {
        Store.reset("/attcalc-data.json");
        RequestContext.set(7L, 1L);
    }

    /** The last form of that id that the view opened, as it is open now. */
    static FormView shown(IFormView view, String formId) {
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (formId.equals(shown.get(i).getFormId())) {
                return (FormView) view.getView(shown.get(i).getPageId());
            }
        }
        return null;
    }
}
