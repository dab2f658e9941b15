// Replacement of the outside module kd.wtc.wtbs: a form that shows the result of a batch (how many passed, the errors) in a result form and finishes the batch when it closes.
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface ICustomForm {

    /** Finishes the batch once the user confirmed its result; gives how many records it did. */
    int okOperate(Map<String, Object> customParam, ClosedCallBackEvent event);

    /** How many records the batch was on. */
    int allNumOperate(Map<String, Object> customParam, ClosedCallBackEvent event);

    /** The name of the batch's operation (the result form's caption), or null. */
    String operateName(String operateKey);

    /** The message that says size records were done (isSingle: the batch was on one record). */
    String msg(String operateKey, int size, boolean isSingle);

    /**
     * Opens the result form (wtbs_operateresult), modal: the batch's own parameters ("customParam", which it hands back
     * when it closes), its errors, how many records and how many passed; the plug-in is called back
     * under the action id, which is also the batch's operation key.
     */
    default void showCustomForm(IFormPlugin plugin, IFormView view, Map<String, Object> customParam, List<Map<String, String>> errMsgList,
            int allNum, String actionId) {
        List<Map<String, String>> errors = errMsgList == null ? new ArrayList<>() : errMsgList;
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtbs_operateresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String name = operateName(actionId);
        if (name != null) {
            parameter.setCaption(name);
        }
        parameter.setCustomParam("customParam", customParam);
        parameter.setCustomParam("errMsgList", errors);
        parameter.setCustomParam("operatekey", actionId);
        parameter.setCustomParam("allNum", allNum);
        parameter.setCustomParam("okNum", Math.max(allNum - errors.size(), 0));
        parameter.setCustomParam("failNum", errors.size());
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }

    /**
     * When the result form closed handing back the batch's parameters ({"customParam": ...}):
     * finishes the batch (okOperate) and shows how many records it did.
     */
    @SuppressWarnings("unchecked")
    default void closedCallBack(IFormView view, ClosedCallBackEvent event) {
        Object returned = event.getReturnData();
        if (!(returned instanceof Map) || !(((Map<String, Object>) returned).get("customParam") instanceof Map)) {
            return;
        }
        Map<String, Object> customParam = (Map<String, Object>) ((Map<String, Object>) returned).get("customParam");
        int done = okOperate(customParam, event);
        String message = msg(event.getActionId(), done, allNumOperate(customParam, event) == 1);
        if (done > 0 && message != null) {
            view.showSuccessNotification(message);
        }
    }
}
