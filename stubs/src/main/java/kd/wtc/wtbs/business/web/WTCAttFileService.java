// Replacement of the outside module kd.wtc.wtbs: opening the detail of an attendance file, and what a file version says of itself.
package kd.wtc.wtbs.business.web;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.model.attfileauth.BaseDataInfo;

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

    /** The first day of the person's earliest file version (wtp_attfilebase rows of that attperson); null when they have none. */
    public static Date queryEarliestStartDate(Long attPersonId) {
        return Store.load(AttFileQueryServiceImpl.ENTITY, new QFilter("attperson", "=", attPersonId)).stream()
                .map(version -> version.getDate("bsed")).filter(Objects::nonNull).min(Date::compareTo).orElse(null);
    }

    /** The file version of the row (whole wtp_attfilebase row): its id, boid, days, org, affiliated admin org and company. */
    public static AttFile getAttFile(DynamicObject attFile) {
        return new AttFile(attFile.getLong("id"), attFile.getLong("boid"), attFile.getDate("bsed"), attFile.getDate("bsled"),
                new BaseDataInfo(attFile.getString("org.name")), new BaseDataInfo(attFile.getString("affiliateadminorg.name")),
                new BaseDataInfo(attFile.getString("company.name")));
    }

    /** The attendance person of the file version. */
    public static AttPerson getAttPerson(DynamicObject attFile) {
        return new AttPerson(attFile.getLong("attperson"), attFile.getString("attperson.number"), attFile.getString("attperson.name"));
    }

    /** The person's employment in the company (cmpemp) that the file version names. */
    public static BaseDataInfo getCmpEmp(DynamicObject attFile) {
        return new BaseDataInfo(attFile.getString("cmpemp.name"));
    }

    /** The position (empposorgrel) the file version is assigned to. */
    public static BaseDataInfo getAssign(DynamicObject attFile) {
        return new BaseDataInfo(attFile.getString("empposorgrel.name"));
    }

    /** Whether the file version takes part in calculation: its tag's attendance status is normal ("1"). */
    public static Boolean getComputeCheck(DynamicObject attFile) {
        return "1".equals(attFile.getString("atttag.attendstatus"));
    }

    /** As above for the version "attfileid" of the variables, which the form also gets as custom parameters. */
    public static FormShowParameter getFileDetailForm(Map<String, Object> variables, IFormPlugin plugin, String actionId) {
        Object attFileId = variables.get("attfileid");
        FormShowParameter parameter = getFileDetailForm(attFileId == null ? null : ((Number) attFileId).longValue(), plugin, actionId);
        variables.forEach(parameter::setCustomParam);
        return parameter;
    }
}
