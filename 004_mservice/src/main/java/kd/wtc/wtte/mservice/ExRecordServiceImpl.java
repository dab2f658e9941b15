/*
 * Answers queries about one person's exception records in wtte_exrecord: which days of a month
 * have them, and the details for one day. Both public methods filter by person and date, plus two
 * shared instance filters that require an attendance item and a non-blank punch point. They then
 * keep only records whose exception attribute number appears in the comma-separated numbers
 * argument. For each record, the day query adds the operations from its exception process entries
 * and one shift card string built from the first record's shift.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.common.constants.ExRecordConstants;
import kd.wtc.wtte.common.utils.DateUtils;
import kd.wtc.wtte.mservice.api.IExRecordService;

public class ExRecordServiceImpl implements IExRecordService {

    private static final Log log = LogFactory.getLog(ExRecordServiceImpl.class);

    /**
     * Reused by every query on this instance, so records without an attendance item never appear.
     */
    private QFilter qFilterOfItem = new QFilter("attitemid", "is not null", null);
    /**
     * Excludes punch points that are null or a single space.
     */
    private QFilter qFilterOfPunchPoint = new QFilter("punchcardpoint", "is not null", null)
            .and(new QFilter("punchcardpoint", "!=", " "));

    /**
     * outWorkType codes whose shift details take part in the shift card.
     */
    private String SHIFT_OF_WORK = "W";
    private String SHIFT_OF_WORK_CENTER = "S";
    /**
     * Filled once in the static block and joined with commas as the select list for the day query.
     * Dotted reads such as shiftid.id and exattributeid.number rely on these columns.
     */
    private static List<String> columns = Lists.newArrayList();

    static {
        columns.add("recorddate");
        columns.add("punchcardpoint");
        columns.add("exattributeid");
        columns.add("exprocessid");
        columns.add("shiftid");
        columns.add("attitemid");
        columns.add("exattributeid");
    }

    /**
     * One helper bound to wtte_exrecord, shared by all instances.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");

    @Override
    public List<String> getExDateByPersonMonth(Long personId, String yearMonth, String numbers) {
        log.info("getExDateByPersonMonth getExDateByPersonMonth param :{} - {} - {}",personId, yearMonth, numbers);
        QFilter qFilterOfPerson = new QFilter("personid", "=", personId);
        Date dateYearMonth = WTCDateUtils.str2Date(yearMonth, "yyyy-MM");
        // When the month text cannot be turned into a date, the result is empty and no query runs.
        if (dateYearMonth == null) {
            return Lists.newArrayList();
        }
        Date firstDayByMonth = DateUtils.getFirstDayByMonth(dateYearMonth);
        // The month is a half-open range: from its first day up to, but excluding, the first day
        // of the next month, matched with "<" below.
        Date endDayByMonth = DateUtils.getFirstDayNextMonth(dateYearMonth);
        QFilter qFilterOfDate = new QFilter("recorddate", ">=", firstDayByMonth);
        QFilter qFilterOfEndDate = new QFilter("recorddate", "<", endDayByMonth);
        // Only the two fields needed for the attribute filter and the dates are selected.
        DynamicObject[] recordDatas = serviceHelper.query("recorddate,exattributeid",
                new QFilter[]{qFilterOfPerson, qFilterOfDate, qFilterOfItem, qFilterOfPunchPoint, qFilterOfEndDate});
        // If numbers is empty, this gives an empty list, so the method returns no dates at all.
        List<DynamicObject> records = filterByExAttribute(recordDatas, numbers);
        log.info("getExDateByPersonMonth query exrecord datas id : {}",
                JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()) ) );
        // The set merges several records on the same day into one entry, and the order of the
        // returned strings is not defined.
        Set<Date> dates = records.stream()
                .map(dyn -> dyn.getDate("recorddate"))
                .collect(Collectors.toSet());
        List<String> res = Lists.newArrayListWithCapacity(dates.size());
        dates.stream().forEach(date -> res.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
        log.info("getExDateByPersonMonth return result : {}", JSON.toJSONString(res));
        return res;
    }

    @Override
    public List<Map<String, String>> getExInfoByPersonDay(Long personId, String day, String numbers) {
        log.info("getExDateByPersonMonth getExInfoByPersonDay  param :{} - {} - {}", personId, day, numbers);
        Date date = WTCDateUtils.str2Date(day, "yyyy-MM-dd");
        if (date == null) {
            return Lists.newArrayList();
        }
        QFilter qFilterOfPerson = new QFilter("personid", "=", personId);
        QFilter qFilterOfDate = new QFilter("recorddate", "=", date);
        DynamicObject[] recordDatas = serviceHelper.query(String.join(",", columns),
                new QFilter[]{qFilterOfPerson, qFilterOfDate, qFilterOfItem, qFilterOfPunchPoint});
        List<DynamicObject> records = filterByExAttribute(recordDatas, numbers);
        List<Map<String, String>> res = Lists.newArrayListWithCapacity(records.size());
        // Returning here keeps get(0) below from running on an empty list.
        if (records.size() == 0) {
            return res;
        }
        log.info("getExInfoByPersonDay query exrecord datas id : {}",
                JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()) ) );
        // The first record's shift is used for every record of the day, so the card is computed
        // only once.
        long shiftId = records.get(0).getLong("shiftid.id");
        String shiftCard = getShiftCard(shiftId);
        records.stream().forEach(dyn -> {
            String punchcardpoint = dyn.getString("punchcardpoint");
            String exType = dyn.getString("exattributeid.number");
            DynamicObject exProcess = dyn.getDynamicObject("exprocessid");
            String exProcessStr = getExProcessStr(dyn, exProcess);
            // Each result map has four keys: punchcardPoint, exType, exProcess and shiftCard.
            Map<String, String> map = Maps.newHashMapWithExpectedSize(ExRecordConstants.NUMBER_OF_INITSIZE_FOUR);
            map.put("punchcardPoint", punchcardpoint);
            map.put("exType", exType);
            map.put("exProcess", exProcessStr);
            map.put("shiftCard", shiftCard);
            res.add(map);
        });
        log.info("getExInfoByPersonDay return result : {}", JSON.toJSONString(res));
        return res;
    }

    private List<DynamicObject> filterByExAttribute(DynamicObject[] recordDatas, String numbers) {
        // A null or empty numbers value keeps nothing, rather than keeping everything.
        if (HRStringUtils.isEmpty(numbers)) {
            return Lists.newArrayList();
        }
        // Entries are compared exactly, without trimming. For example, "E01,E02" keeps records
        // numbered E01 or E02.
        List<String> split = Arrays.asList(numbers.split(","));
        return Arrays.stream(recordDatas)
                .filter(dyn -> split.contains(dyn.getString("exattributeid.number")))
                .collect(Collectors.toList());
    }

    private String getExProcessStr(DynamicObject exRecord, DynamicObject exProcess) {
        // No process, or a process without entries, gives an empty string. Otherwise the
        // operations that match the record's item and attribute ids are joined with commas.
        if (exProcess == null) {
            return "";
        }
        DynamicObjectCollection entry = exProcess.getDynamicObjectCollection("entryentity");
        if (entry == null || entry.size() == 0) {
            return "";
        }
        long itemId = exRecord.getLong("attitemid.id");
        long exAttributeId = exRecord.getLong("exattributeid.id");
        List<String> operationList = ExRecordService.getRecordOperations(entry, itemId, exAttributeId);
        return String.join(",", operationList);
    }

    /**
     * Returns an empty string when the shift id is not found. Otherwise only details of type W or
     * S are used: a start string is added when isWorkTimeStart is true and an end string when
     * isWorkTimeEnd is true, and one detail may add both. For example, a start detail followed by
     * an end detail gives "start,end".
     */
    public  String getShiftCard(long shiftId) {
        Map<Long, Shift> shiftEvalVoMapByVids = ShiftService.getInstance().getShiftEvalVoMapByVids(Collections.singleton(shiftId));
        Shift shift = shiftEvalVoMapByVids.get(shiftId);
        if (shift == null) {
            return "";
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<String> dateStr = Lists.newArrayList();
        shiftDetailList.stream().filter(shiftDetail -> SHIFT_OF_WORK.equals(shiftDetail.getOutWorkType()) ||
                SHIFT_OF_WORK_CENTER.equals(shiftDetail.getOutWorkType())
        ).forEach(shiftDetail -> {
            if (shiftDetail.isWorkTimeStart()) {
                //WORKTIMESTART
                dateStr.add(shiftDetail.getShiftStartDateStr());
            }
            if (shiftDetail.isWorkTimeEnd()) {
                //WORKTIMESEND
                dateStr.add(shiftDetail.getShiftEndDateStr());
            }
        });
        return  String.join(",", dateStr);
    }
}
