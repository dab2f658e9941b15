// Replacement of the outside module kd.wtc.wtbs: dispatches a task and opens the dialog that follows it.
package kd.wtc.wtbs.business.formtask;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public final class WTCTaskFormHelper {

    /** The form of the dialog; it gets the task as custom parameters. */
    public static final String TASK_FORM = "wtbs_taskprogress";

    private WTCTaskFormHelper() {
    }

    public static void dispatch(WTCTaskForm taskForm, IFormView view) {
        WTCTaskRequestStd request = taskForm.getTaskRequest();
        WTCTaskServiceHelper.dispatch(request);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(TASK_FORM);
        parameter.setCaption(taskForm.getCaption());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("taskid", request.getTaskId());
        parameter.setCustomParam("category", request.getCategory());
        parameter.setCustomParam("canstop", taskForm.isCanStop());
        parameter.setCustomParam("canbackground", taskForm.isCanBackground());
        parameter.setCustomParam("clickclassname", taskForm.getClickClassName());
        parameter.setCloseCallBack(taskForm.getCloseCallBack());
        view.showForm(parameter);
    }
}
