// Host platform stand-in: the event where a list's plug-ins set its filter and order: the list's own filters, the custom ones, the org and permission filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private final List<QFilter> qFilters;
    private List<QFilter> customQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;
    private List<QFilter> dataPermQFilters = new ArrayList<>();
    private String orderBy;

    /** qFilters: the list's own filters (those of its filter panel and the filters it opened with). */
    public SetFilterEvent(Object source, List<QFilter> qFilters, String orderBy) {
        super(source);
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
        this.orderBy = orderBy;
    }

    /** The list's own filters (live list). */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public void setCustomQFilters(List<QFilter> filters) {
        this.customQFilters = filters == null ? new ArrayList<>() : filters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** The filter on the list's main org (none: any org). */
    public void setMainOrgQFilter(QFilter filter) {
        this.mainOrgQFilter = filter;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    /** The filters of the current user's data permissions (none: every row). */
    public void setDataPermQFilters(List<QFilter> filters) {
        this.dataPermQFilters = filters == null ? new ArrayList<>() : filters;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** All the filters the list queries with: its own, the custom ones, the org's and the permissions'. */
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>(qFilters);
        merged.addAll(customQFilters);
        if (mainOrgQFilter != null) {
            merged.add(mainOrgQFilter);
        }
        merged.addAll(dataPermQFilters);
        merged.removeIf(filter -> filter == null);
        return merged;
    }
}
