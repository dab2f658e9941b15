// Replacement of the outside module kd.wtc.wtbs: queries of attendance file versions (wtp_attfilebase).
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * Each wtp_attfilebase row is a version of a file: id (the version), boid (the file), attperson,
 * bsed..bsled (the days it is in effect; no bsled: open), iscurrentversion. The current user may
 * see every file, so the permission check lets every row through.
 */
public class AttFileQueryServiceImpl implements IAttFileQueryService {

    public static final String ENTITY = "wtp_attfilebase";

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions that meet the param, by file and then by first day. */
    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttPersonId() != null) {
            filters.add(new QFilter("attperson", "=", param.getAttPersonId()));
        }
        if (param.getAttPersonSetIds() != null) {
            filters.add(new QFilter("attperson", "in", param.getAttPersonSetIds()));
        }
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getQueryDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getQueryDate()));
            filters.add(new QFilter("bsled", ">=", param.getQueryDate()).or("bsled", "is null", null));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("bsled", ">=", param.getStartDate()).or("bsled", "is null", null));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
        }
        boolean dated = param.getQueryDate() != null || param.getStartDate() != null || param.getEndDate() != null;
        if (param.getBeCurrent() != null ? param.getBeCurrent() : !dated) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        return new ArrayList<>(Store.select(ENTITY, param.getProperties(), filters.toArray(new QFilter[0]), "boid, bsed", -1));
    }

    /** Of the versions that meet the param, the one that starts last; null when there is none. */
    @Override
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        return queryAttFiles(param).stream().max(Comparator.comparing((DynamicObject row) -> row.getDate("bsed"),
                Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
    }

    /** One entry per id (a number), in the order given: the version with that id, or null where there is none. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        String fields = properties == null || Store.columns(properties).stream().anyMatch(column -> "id".equals(column[1]))
                ? properties : "id," + properties;
        Map<Long, DynamicObject> found = new HashMap<>(ids.size());
        for (DynamicObject row : Store.select(ENTITY, fields, new QFilter[]{new QFilter("id", "in", ids)}, null, -1)) {
            found.put(row.getLong("id"), row);
        }
        List<DynamicObject> result = new ArrayList<>(ids.size());
        for (Object id : ids) {
            result.add(id == null ? null : found.get(Long.valueOf(String.valueOf(id))));
        }
        return result;
    }
}
