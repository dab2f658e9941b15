// Replacement of the outside module kd.wtc.wtbs: the person and dimensions of attendance files, as a task's details carry them.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public final class HRAuthUtil {

    /** Detail key -> field of the file version that gives it (an id). */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("attPersonId", "attperson");
        FIELDS.put("attFileId", "id");
        FIELDS.put("attFileBoId", "boid");
        FIELDS.put("depEmpJobId", "empposorgrel");
        FIELDS.put("attTagId", "atttag");
        FIELDS.put("position", "position");
        FIELDS.put("job", "job");
        FIELDS.put("managingScopeId", "managingscope");
        FIELDS.put("company", "company");
        FIELDS.put("adminorg", "adminorg");
        FIELDS.put("affiliateAdminOrg", "affiliateadminorg");
        FIELDS.put("agreedWorkplace", "agreedlocation");
        FIELDS.put("workplace", "workplace");
        FIELDS.put("org", "org");
        FIELDS.put("empGroup", "empgroup");
        FIELDS.put("dependency", "dependency");
        FIELDS.put("dependencyType", "dependencytype");
    }

    /** The fields of a file version that the detail keys are read from, and its days. */
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = String.join(",", FIELDS.values()) + ",bsed,bsled";

    private HRAuthUtil() {
    }

    /** The detail of one file version: the person, the file (version and boid) and its dimensions. */
    public static Map<String, Object> getAuthFieldByAttFile(AttFileAuth attFileAuth) {
        DynamicObject file = Store.find(AttFileQueryServiceImpl.ENTITY, attFileAuth.getAttFile().getVid());
        if (file != null) {
            return toDetail(file);
        }
        Map<String, Object> detail = new HashMap<>(4);
        detail.put("attPersonId", attFileAuth.getAttPerson().getBoid());
        detail.put("attFileId", attFileAuth.getAttFile().getVid());
        detail.put("attFileBoId", attFileAuth.getAttFile().getBoid());
        return detail;
    }

    /** The details of file version rows (whole rows, or rows of ATT_FILE_SHARD_TASK_PROPERTY). */
    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFiles) {
        List<Map<String, Object>> details = new ArrayList<>(attFiles.size());
        for (DynamicObject file : attFiles) {
            details.add(toDetail(file));
        }
        return details;
    }

    private static Map<String, Object> toDetail(DynamicObject file) {
        Map<String, Object> detail = new HashMap<>(FIELDS.size());
        FIELDS.forEach((key, field) -> detail.put(key, file.getLong(field)));
        return detail;
    }
}
