// Replacement of the outside module kd.wtc.wtbs: data rules of the current user, and the dimensions they look at.
package kd.wtc.wtbs.business.auth;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;

/**
 * The current user has every permission, so no data rule restricts what they see: the rule
 * methods give null, which callers read as "no rule".
 */
public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> params) {
        return null;
    }

    public QFilter getDataRule(long userId, String appId, String entityNumber, String propKey, String permItemId, Map<String, Object> params) {
        return null;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey, String permItemId, Map<String, Object> params) {
        return null;
    }

    /** The filter (on the org's field propKey) to the orgs the current user may see for the entity: every org, so none. */
    public QFilter getAllPermOrgs(String appId, String entityNumber, String propKey) {
        return null;
    }

    /** The dimensions of a file (by boid, or one version by its id); null when there is no such file. */
    public AuthFieldDTO getAuthField(Long attFileId) {
        DynamicObject file = version(attFileId);
        return file == null ? null : new AuthFieldDTO(file);
    }

    /** The dimensions of each file found, keyed by the id asked for. */
    public Map<Long, AuthFieldDTO> getAuthFieldMap(List<Long> attFileIds) {
        Map<Long, AuthFieldDTO> result = new HashMap<>(attFileIds.size());
        for (Long id : attFileIds) {
            AuthFieldDTO field = id == null ? null : getAuthField(id);
            if (field != null) {
                result.put(id, field);
            }
        }
        return result;
    }

    /** The version with that id; else of the file with that boid, the current version, or the one that starts last. */
    private static DynamicObject version(Long id) {
        List<DynamicObject> rows = Store.load(AttFileQueryServiceImpl.ENTITY, new QFilter("id", "=", id).or("boid", "=", id));
        return rows.stream().filter(row -> Objects.equals(row.getLong("id"), id)).findFirst()
                .orElseGet(() -> rows.stream().max(Comparator.comparing((DynamicObject row) -> row.getBoolean("iscurrentversion"))
                        .thenComparing(row -> row.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null));
    }
}
