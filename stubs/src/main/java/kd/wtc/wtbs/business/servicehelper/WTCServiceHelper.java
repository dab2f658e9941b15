// Replacement of the outside module kd.wtc.wtbs: calls into services of other apps, answered from the store.
package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Only the services that the project calls are here:
 * wtp IPeriodService quoteAttPeriod / unQuoteAttPeriod (file boids): marks the persons' attendance
 * periods (wtp_perattperiodreport) of those files as quoted or not ("isquote"), giving how many;
 * hrpi IHRPIPersonService getUserIdByPersonInfo ({"person": ids}): {"data": {person: {"user": id}}}
 * from the "user" of the hrpi_person rows (by id or personindexid), no "data" when none has one;
 * hrpi IHRPIWorkRoleService getDirectSuperiorByDepempId (depemp ids): {depemp: [{"person.id": id}]}
 * from the "superior" of the hrpi_depemp rows that have one;
 * wtpm ISignCardService getEffectiveCard (file boid, from, to): the file's effective clock-ins
 * (wtpm_effectivecard rows by attfileboid, shiftdate in the days) by clock-in time;
 * wtabm IVaApplyBillService getVaApplyBill and wtpm ISupSignService getSupsign (file boid, from,
 * to): the file's audited (billstatus "C") leave bills (wtabm_vaapply) and sign-in bills (the
 * wtpm_supsignlist rows, by billid) on some of the days.
 */
public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "wtp.IPeriodService.quoteAttPeriod":
                return quote((Collection<?>) args[0], true);
            case "wtp.IPeriodService.unQuoteAttPeriod":
                return quote((Collection<?>) args[0], false);
            case "wtpm.ISignCardService.getEffectiveCard":
                return effectiveCards(args[0], (Date) args[1], (Date) args[2]);
            case "wtabm.IVaApplyBillService.getVaApplyBill":
                return effectiveBills("wtabm_vaapply", "id", "vacationtype", "startdate", "enddate", args[0], (Date) args[1], (Date) args[2]);
            case "wtpm.ISupSignService.getSupsign":
                return effectiveBills("wtpm_supsignlist", "billid", "signtype", "signdate", "signdate", args[0], (Date) args[1], (Date) args[2]);
            default:
                throw new KDBizException("no service " + cloudId + "." + call + " here");
        }
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "hrpi.IHRPIPersonService.getUserIdByPersonInfo":
                return userIds((Map<?, ?>) args[0]);
            case "hrpi.IHRPIWorkRoleService.getDirectSuperiorByDepempId":
                return superiors((Collection<?>) args[0]);
            default:
                throw new KDBizException("no service " + call + " here");
        }
    }

    private static List<EffectiveCardVo> effectiveCards(Object fileBoId, Date from, Date to) {
        List<DynamicObject> rows = Store.load("wtpm_effectivecard", new QFilter("attfileboid", "=", fileBoId),
                new QFilter("shiftdate", ">=", WTCDateUtils.getZeroDate(from)), new QFilter("shiftdate", "<=", WTCDateUtils.getDayLastDate(to)));
        rows.sort(Store.order("effectivecarddate"));
        List<EffectiveCardVo> cards = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            EffectiveCardVo card = new EffectiveCardVo();
            card.setEffectiveCardType(row.getString("effectivecardtype"));
            card.setAttCard(row.getString("attcard"));
            card.setShiftDate(row.getDate("shiftdate"));
            card.setEffectiveCardDate(row.getDate("effectivecarddate"));
            card.setMustpoint(row.getDate("mustpoint"));
            card.setMustPointDesc(row.getString("mustpointdesc"));
            card.setSourceId(row.getString("sourceid"));
            cards.add(card);
        }
        return cards;
    }

    /** The audited bills of the file (attfileboid) whose days (start..end fields) meet the days from..to. */
    private static List<EffectiveEntityVo> effectiveBills(String entity, String idField, String typeField, String startField, String endField,
            Object fileBoId, Date from, Date to) {
        List<DynamicObject> rows = Store.load(entity, new QFilter("attfileboid", "=", fileBoId), new QFilter("billstatus", "=", "C"),
                new QFilter(startField, "<=", WTCDateUtils.getDayLastDate(to)), new QFilter(endField, ">=", WTCDateUtils.getZeroDate(from)));
        List<EffectiveEntityVo> bills = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            EffectiveEntityVo bill = new EffectiveEntityVo();
            bill.setId(row.getLong(idField));
            bill.setBillno(row.getString("billno"));
            bill.setChildType(row.getLong(typeField));
            bill.setStartDate(row.getDate(startField));
            bill.setEndDate(row.getDate(endField));
            bills.add(bill);
        }
        return bills;
    }

    private static int quote(Collection<?> fileBoIds, boolean quoted) {
        List<DynamicObject> periods = Store.load("wtp_perattperiodreport", new QFilter("attfileboid", "in", fileBoIds));
        for (DynamicObject period : periods) {
            period.set("isquote", quoted);
            Store.save("wtp_perattperiodreport", period);
        }
        return periods.size();
    }

    private static Map<String, Object> userIds(Map<?, ?> idMaps) {
        Collection<?> personIds = (Collection<?>) idMaps.get("person");
        Map<Long, Map<String, Long>> data = new HashMap<>();
        for (Object personId : personIds == null ? new ArrayList<>() : personIds) {
            for (DynamicObject person : Store.load("hrpi_person", new QFilter("id", "=", personId).or("personindexid", "=", personId))) {
                if (person.getLong("user") != 0L) {
                    Map<String, Long> user = new HashMap<>(2);
                    user.put("user", person.getLong("user"));
                    data.put(((Number) personId).longValue(), user);
                }
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        if (!data.isEmpty()) {
            result.put("data", data);
        }
        return result;
    }

    private static Map<Long, List<Map<String, Object>>> superiors(Collection<?> depEmpIds) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (DynamicObject depEmp : Store.load("hrpi_depemp", new QFilter("id", "in", depEmpIds))) {
            if (depEmp.getLong("superior") != 0L) {
                Map<String, Object> superior = new HashMap<>(2);
                superior.put("person.id", depEmp.getLong("superior"));
                result.computeIfAbsent(depEmp.getLong("id"), key -> new ArrayList<>()).add(superior);
            }
        }
        return result;
    }
}
