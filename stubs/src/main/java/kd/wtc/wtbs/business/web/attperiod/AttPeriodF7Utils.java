// Replacement of the outside module kd.wtc.wtbs: choosing one of a person's attendance periods (the period F7), and the period kept for the person in the page cache.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCPageCache;

/**
 * The period F7 lists the person's periods (wtp_perattperiodreport rows of their files) and, when
 * closed, hands back {"perperiodentity": [PerAttPeriodReport]}. The page cache keeps one period
 * for each person, under the person's id: the one last chosen, at first the one that holds today
 * (else the last begun, else the first).
 */
public final class AttPeriodF7Utils {

    private static final String F7_FORM = "wtp_perattperiodf7";

    private AttPeriodF7Utils() {
    }

    /**
     * Instead of the field's own list, opens the person's periods to choose one, modal; the plug-in
     * of the class given is called back under the field's key. The person's period row field
     * (periodRowField) keeps the row chosen, after attPeriodCloseCallBack.
     */
    public static void attPersonBeforeF7ProcessBase(BeforeF7SelectEvent event, String fieldKey, IFormView view, Class<?> pluginClass,
            String periodRowField, long attPersonId) {
        event.setCancel(true);
        List<PerAttPeriodReport> periods = PerAttPeriodService.getPerAttPeriodReportByPersonId(attPersonId);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(F7_FORM);
        parameter.setBillFormId(PerAttPeriodService.ENTITY);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setMultiSelect(false);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in",
                periods.stream().map(period -> Long.valueOf(period.getId())).toArray()));
        Object selected = view.getModel().getValue(periodRowField);
        if (selected != null) {
            parameter.setCustomParam("selectedId", String.valueOf(selected));
        }
        parameter.setCloseCallBack(new CloseCallBack(pluginClass.getName(), fieldKey));
        view.showForm(parameter);
    }

    /** When the period F7 closed with a period: sets the field to its attendance period and the row field to the person's period. */
    @SuppressWarnings("unchecked")
    public static void attPeriodCloseCallBack(ClosedCallBackEvent event, IDataModel model, String fieldKey, String periodRowField) {
        if (!(event.getReturnData() instanceof Map)) {
            return;
        }
        List<PerAttPeriodReport> periods = (List<PerAttPeriodReport>) ((Map<String, Object>) event.getReturnData()).get("perperiodentity");
        if (periods == null || periods.isEmpty()) {
            return;
        }
        model.setValue(fieldKey, periods.get(0).getAttPeriodId());
        model.setValue(periodRowField, periods.get(0).getId());
    }

    /** The period kept for the person (put there first when there is none); null when the person has no period. */
    public static PerAttPeriodReport getCacheAttperiod(Long attPersonId, WTCPageCache cache) {
        String key = String.valueOf(attPersonId);
        String kept = cache.get(key, String.class);
        if (kept != null) {
            return fromJson(kept);
        }
        List<PerAttPeriodReport> periods = PerAttPeriodService.getPerAttPeriodReportByPersonId(attPersonId);
        Date today = new Date();
        PerAttPeriodReport chosen = periods.stream()
                .filter(period -> period.getPerAttBeginDate() != null && !period.getPerAttBeginDate().after(today))
                .max(Comparator.comparing(PerAttPeriodReport::getPerAttBeginDate))
                .orElse(periods.isEmpty() ? null : periods.get(0));
        if (chosen != null) {
            cache.put(key, toJson(chosen));
        }
        return chosen;
    }

    /** When the period field changed: the person's period in the attendance period chosen becomes the one kept for the person. */
    public static void changePeriodF7Selected(PropertyChangedArgs args, String fieldKey, IFormView view, Long attPersonId) {
        Object value = args.getChangeSet()[0].getNewValue();
        Object attPeriodId = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        if (attPeriodId == null) {
            return;
        }
        PerAttPeriodService.getPerAttPeriodReportByPersonId(attPersonId).stream()
                .filter(period -> Objects.equals(String.valueOf(period.getAttPeriodId()), String.valueOf(attPeriodId)))
                .findFirst()
                .ifPresent(period -> new WTCPageCache(view).put(String.valueOf(attPersonId), toJson(period)));
    }

    private static String toJson(PerAttPeriodReport period) {
        JSONObject json = new JSONObject();
        json.put("id", period.getId());
        json.put("attPeriodId", period.getAttPeriodId());
        json.put("perAttBeginDate", period.getPerAttBeginDate() == null ? null : period.getPerAttBeginDate().getTime());
        json.put("perAttEndDate", period.getPerAttEndDate() == null ? null : period.getPerAttEndDate().getTime());
        return json.toJSONString();
    }

    private static PerAttPeriodReport fromJson(String text) {
        JSONObject json = JSON.parseObject(text);
        Long begin = json.getLong("perAttBeginDate");
        Long end = json.getLong("perAttEndDate");
        return new PerAttPeriodReport(json.getString("id"), json.getLong("attPeriodId"), begin == null ? null : new Date(begin),
                end == null ? null : new Date(end));
    }
}
