package kd.wtc.wtte.business.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.model.BillQFilterModel;

/**
 * 考勤记录报表(日明细、期间汇总)的过滤条件: 日期范围与未核算单据的过滤条件
 */
public class AttRecordSumListRFService {

    /**
     * The date range of the report filters as [begin, end]: the attendance period's dates, narrowed
     * to the own dates when both are given (a single own date is ignored), or the own dates alone
     * without a period. Empty when neither gives a range or they do not overlap.
     */
    public static List<Date> getFilterDateList(Map<String, Object> qFilters) {
        Date begin = (Date) qFilters.get("owndatestart");
        Date end = (Date) qFilters.get("owndateend");
        if (begin == null || end == null) {
            begin = null;
            end = null;
        }
        Object period = qFilters.get("attperiodentry");
        if (period instanceof DynamicObject) {
            Date periodBegin = ((DynamicObject) period).getDate("begindate");
            Date periodEnd = ((DynamicObject) period).getDate("enddate");
            begin = begin == null || (periodBegin != null && periodBegin.after(begin)) ? periodBegin : begin;
            end = end == null || (periodEnd != null && periodEnd.before(end)) ? periodEnd : end;
        }
        if (begin == null || end == null || begin.after(end)) {
            return Collections.emptyList();
        }
        return Arrays.asList(begin, end);
    }

    /**
     * Bills audited after the data was calculated are not in it yet, so the audit date is the
     * earliest calculation date of the daily records of the persons in the filters' range. It stays
     * null when no record matches, i.e. there is no person in the range.
     */
    public static BillQFilterModel getEvaBillFilterModel(Map<String, Object> qFilters) {
        BillQFilterModel model = new BillQFilterModel();
        List<Date> dateRange = getFilterDateList(qFilters);
        if (dateRange.isEmpty()) {
            return model;
        }
        List<QFilter> filters = new ArrayList<>(8);
        filters.add(new QFilter("owndate", ">=", WTCDateUtils.getZeroDate(dateRange.get(0))));
        filters.add(new QFilter("owndate", "<=", WTCDateUtils.getDayLastDate(dateRange.get(1))));
        AttRecordUtils.addQFilter((DynamicObjectCollection) qFilters.get("orgid"), "orgid", filters);
        AttRecordUtils.addQFilter((DynamicObjectCollection) qFilters.get("company"), "company", filters);
        AttRecordUtils.addQFilter((DynamicObjectCollection) qFilters.get("department"), "department", filters);
        DynamicObjectCollection attFiles = (DynamicObjectCollection) qFilters.get("attperinf");
        if (attFiles != null && !attFiles.isEmpty()) {
            // 考勤人员按档案id过滤, 同考勤报表
            List<Long> attFileIds = attFiles.stream().map(attFile -> attFile.getLong("id")).collect(Collectors.toList());
            filters.add(new QFilter("attfileid", "in", attFileIds));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecord");
        DynamicObject[] records = helper.queryOriginalArray("calculatedate", filters.toArray(new QFilter[0]));
        Date auditDate = null;
        for (DynamicObject record : records) {
            Date calculateDate = record.getDate("calculatedate");
            if (calculateDate != null && (auditDate == null || calculateDate.before(auditDate))) {
                auditDate = calculateDate;
            }
        }
        model.setAuditDate(auditDate);
        return model;
    }
}
