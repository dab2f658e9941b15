// Replacement of the outside module kd.wtc.wtbs: opening an app's menu (the list of a bill form) from a form.
package kd.wtc.wtbs.common.page;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public final class WtcOpenPageUtils {

    private WtcOpenPageUtils() {
    }

    /** Opens the list of the bill form in the app, in a new tab. */
    public static void openMenu(IFormView view, String billFormId, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setAppId(appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
