// Replacement of the outside module kd.wtc.wtbs: opening the detail of an attendance file.
package kd.wtc.wtbs.business.web;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;

public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /**
     * The form of an attendance file version (wtp_attfilebase, by its id), to view in a new tab.
     * With an action id, the plug-in is called back under it when the form closes.
     */
    public static FormShowParameter getFileDetailForm(Long attFileId, IFormPlugin plugin, String actionId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(AttFileQueryServiceImpl.ENTITY);
        parameter.setPkId(attFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (actionId != null && !actionId.isEmpty()) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        return parameter;
    }

    /** As above for the version "attfileid" of the variables, which the form also gets as custom parameters. */
    public static FormShowParameter getFileDetailForm(Map<String, Object> variables, IFormPlugin plugin, String actionId) {
        Object attFileId = variables.get("attfileid");
        FormShowParameter parameter = getFileDetailForm(attFileId == null ? null : ((Number) attFileId).longValue(), plugin, actionId);
        variables.forEach(parameter::setCustomParam);
        return parameter;
    }
}
