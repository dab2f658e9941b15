// Host platform stand-in: what gives a list its rows: those of its entity in the store that its filters keep, in its order, a page at a time.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    /** The host sets the list's entity, its filters (SetFilterEvent's merged ones) and its order before asking for rows. */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * The rows from index start (from 0), at most limit of them (all when limit is not positive),
     * with the fields that show a referenced row's property filled.
     * The rows are copies, of a type of their own with the entity's fields, so that a provider may
     * add columns to a page without touching the entity.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Store.load(entityId, qFilters.toArray(new QFilter[0]));
        // A field that shows a property of a referenced row (the layout's "propfields": {"taskid_startdate": "taskid.startdate"}).
        com.alibaba.fastjson.JSONObject props = entityId == null ? null : Metadata.layout(entityId).getJSONObject("propfields");
        if (props != null) {
            rows.forEach(row -> props.forEach((key, path) -> row.set(key, row.get(String.valueOf(path)))));
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(Store.order(orderBy));
        }
        DynamicObjectType type = new DynamicObjectType(entityId);
        type.getProperties().addAll(Metadata.type(entityId).getProperties());
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), start + limit);
        for (int i = Math.max(start, 0); i < end; i++) {
            DynamicObject row = new DynamicObject(type);
            rows.get(i).getValues().forEach(row::set);
            page.add(row);
        }
        return page;
    }
}
