// Replacement of the outside module kd.wtc.wtbs: choosing attendance files (the F7) and reading the chosen ones.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.model.attfileauth.BaseDataInfo;
import kd.wtc.wtbs.common.util.WTCPageCache;

public final class AttFileF7Utils {

    private static final String F7_FORM = "wtp_attfilebasef7";

    private AttFileF7Utils() {
    }

    /**
     * The file versions that the ids name (an id names a version, or a file by its boid: then every
     * version of it), in the order of the ids and, for one file, by first day; each version once.
     * The current user may use every file.
     */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        List<DynamicObject> rows = Store.load(AttFileQueryServiceImpl.ENTITY,
                new QFilter("id", "in", attFileIds).or("boid", "in", attFileIds));
        rows.sort(Comparator.comparing((DynamicObject row) -> row.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
        Map<Long, AttFileAuth> result = new LinkedHashMap<>();
        for (Long id : attFileIds) {
            for (DynamicObject row : rows) {
                if (Objects.equals(id, row.getLong("id")) || Objects.equals(id, row.getLong("boid"))) {
                    result.computeIfAbsent(row.getLong("id"), key -> toAuth(row));
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /** The index of the entry row whose file field opened the F7, as the form cached it ("rowIndex"); null when none. */
    public static Integer getRowIndex(IFormView view) {
        return new WTCPageCache(view).get("rowIndex", Integer.class);
    }

    private static AttFileAuth toAuth(DynamicObject row) {
        AttFile attFile = new AttFile(row.getLong("id"), row.getLong("boid"), row.getDate("bsed"), row.getDate("bsled"),
                new BaseDataInfo(row.getString("org.name")), new BaseDataInfo(row.getString("affiliateadminorg.name")),
                new BaseDataInfo(row.getString("company.name")));
        AttPerson attPerson = new AttPerson(row.getLong("attperson"), row.getString("attperson.number"), row.getString("attperson.name"));
        return new AttFileAuth(attFile, attPerson);
    }

    /**
     * Opens the list of attendance file versions to choose from (the F7 form given, else
     * wtp_attfilebasef7), modal, with the filters and, when the scope asks for it, only versions in
     * effect on some day of the scope. The ids already chosen go along as the custom parameter
     * "selectedIds". On closing, the plug-in of the class given is called back under callbackKey.
     */
    public static void openAttFileAuthCommon(Boolean multiSelect, IFormView view, Class<?> pluginClass, QFilter[] filters,
            Object[] selectedIds, String callbackKey, String formId, String title, AttFileF7DateScope dateScope) {
        openAttFileAuthCommon(multiSelect, view, pluginClass, filters, selectedIds, callbackKey, formId, title, dateScope, null);
    }

    /** As above; the list shows pageSize rows a page (custom parameter "pagesize"; null: as the list's layout has it). */
    public static void openAttFileAuthCommon(Boolean multiSelect, IFormView view, Class<?> pluginClass, QFilter[] filters,
            Object[] selectedIds, String callbackKey, String formId, String title, AttFileF7DateScope dateScope, Integer pageSize) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId == null ? F7_FORM : formId);
        parameter.setBillFormId(AttFileQueryServiceImpl.ENTITY);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setMultiSelect(Boolean.TRUE.equals(multiSelect));
        if (title != null) {
            parameter.setCaption(title);
        }
        List<QFilter> listFilters = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(listFilters::add);
        }
        if (dateScope != null && dateScope.isOnlyInScope()) {
            listFilters.add(new QFilter("bsed", "<=", dateScope.getEndDate()));
            listFilters.add(new QFilter("bsled", ">=", dateScope.getStartDate()).or("bsled", "is null", null));
        }
        parameter.getListFilterParameter().setQFilters(listFilters);
        if (selectedIds != null) {
            parameter.setCustomParam("selectedIds", Arrays.asList(selectedIds));
        }
        if (pageSize != null) {
            parameter.setCustomParam("pagesize", pageSize);
        }
        parameter.setCloseCallBack(new CloseCallBack(pluginClass.getName(), callbackKey));
        view.showForm(parameter);
    }

    /**
     * Fills a multi-select field with the file versions chosen in the list (the rows it returned),
     * one row each (fbasedataid, fbasedataid_id), in the order chosen; nothing chosen (closed
     * without choosing) leaves the field as it was.
     */
    public static void dealCallbackSetSelectRows(IDataModel model, Object returnData, String key) {
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        DynamicObjectType rowType = new DynamicObjectType(key);
        rowType.addProperty(new BasedataProp("fbasedataid", AttFileQueryServiceImpl.ENTITY));
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType, model.getDataEntity());
        for (Object id : ((ListSelectedRowCollection) returnData).getPrimaryKeyValues()) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", id);
            row.set("fbasedataid_id", id);
        }
        model.setValue(key, rows);
    }
}
