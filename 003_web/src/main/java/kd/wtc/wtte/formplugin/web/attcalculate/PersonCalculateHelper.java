/*
 * Fills the entries of a person calculation detail form model: attendance files, evaluation info,
 * shift roster, effective card records, leave and supplement-sign bills, attendance item values
 * and period totals, and count messages. Each gen method queries one source for a person id or an
 * attendance file BO id over a DateRange, deletes the target entry's rows, adds one
 * TableValueSetter row per result and batch-creates them. Other helpers find the newest version of
 * a file BO, build PerAttPeriod lists and DateRanges, and sort visible files. Each gen method
 * writes a different entry, but genAttItemEntry also reads mhsselected and perattperiodid from the
 * model's data entity, so those must be set first.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.wtte.common.model.WtteinfoModel;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.business.countmsg.CountMsgRecordService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.business.utils.AttEvaUtils;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 人员计算详情辅助类。
 *
 */
public class PersonCalculateHelper {

    /**
     * 考勤人员ID。
     *
     * @param attFile 考勤档案。
     * @return 考勤人员ID
     */
    public static long getAttPersonId(DynamicObject attFile) {
        // The person is read through the attperson.id property path, so the attendance file must
        // have attperson loaded.
        return attFile.getLong("attperson.id");
    }

    /**
     * 查询考勤档案Bo对应的最新版
     *
     * @param attFileBoId 考勤档案boid
     * @return 最新版考勤档案
     */
    public static DynamicObject queryAttFileBoNewestVersion(Long attFileBoId) {
        // A null or non-positive BO id skips the query and returns null, so callers must handle a
        // null file.
        if (attFileBoId != null && attFileBoId > 0) {
            AttFileQueryParam param = new AttFileQueryParam();
            param.setBoId(attFileBoId);

            // The query matches on the BO id alone and returns every version of that file;
            // TieTaskHelper picks the newest one from that list.
            List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);

            return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
        }
        return null;
    }

    /**
     * 根据考勤期间获取计算区间。
     *
     * @param newPeriod 界面选择区间。
     * @return 计算区间
     */
    public static DateRange getDateRange(PerAttPeriod newPeriod) {
        // A null period gives a null range, and every gen method calls getBegin on its range, so a
        // null result must not be passed on to them.
        if (newPeriod == null) {
            return null;
        }
        return DateRange.range(newPeriod.getStartDate(), newPeriod.getEndDate());
    }

    /**
     * 获取初始期间选择的考勤期间
     *
     * @param attPersonId 考勤人员ID
     */
    public static List<PerAttPeriod> getInitPerAttPeriodList(long attPersonId) {
        // Each period report becomes one PerAttPeriod, in the order the service returns them.
        List<PerAttPeriodReport> personPeriodReportList = PerAttPeriodService.getPerAttPeriodReportByPersonId(attPersonId);
        return personPeriodReportList.stream().map(PerAttPeriod::new).collect(Collectors.toList());
    }

    /**
     * 获取初始时按照工号顺序拼接的可见考勤档案列表
     *
     * @param visibleAttFileBoIdList 可见的考勤档案boId列表
     * @return 排序后的考勤档案boid列表
     */
    public static List<Long> getInitAscVisibleAttFileBOID(JSONArray visibleAttFileBoIdList) {
        // The list is sorted in place. Ties on person number fall back to the file number: person
        // "A01" with files "F2" and "F1" sorts F1 first. A null number sorts before any non-null
        // one.
        List<DynamicObject> visibleAttFileBoNewestVersionList = TieTaskHelper.getVisibleAttFileBoNewestVersionList(visibleAttFileBoIdList);
        // 按照 人员编号-考勤档案编号 正序排
        visibleAttFileBoNewestVersionList.sort((o1, o2) -> {
            String personNumber1 = o1.getString("attperson.number");
            String personNumber2 = o2.getString("attperson.number");
            String attFileNumber1 = o1.getString("number");
            String attFileNumber2 = o2.getString("number");
            int comparePersonNumber = compareNullAbleString(personNumber1, personNumber2);
            // 如果工号相同，继续按照考勤档案编号
            if (comparePersonNumber == 0) {
                return compareNullAbleString(attFileNumber1, attFileNumber2);
            }
            return comparePersonNumber;
        });
        // The result holds the boid of each file, not its version id, in the sorted order.
        return visibleAttFileBoNewestVersionList.stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());
    }

    /**
     * 生成考勤档案信息
     *
     * @param personId        考勤人员
     * @param model           模型。
     * @param dRange          计算区间
     */
    public static void genAttFileEntry(Long personId, AbstractFormDataModel model, DateRange dRange) {
        // Files are queried by person and by the range begin and end, so the entry holds the
        // person's files for that range.
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance()
            .queryAttFiles(new AttFileQueryParam(dRange.getBegin(), dRange.getEnd(), personId));
        // Old rows are cleared before the new batch is built, so each call shows only the current
        // query's files, and none when no file is found. Row index i matches the file's position
        // in the query result.
        model.deleteEntryData("attfileentry");
        if (CollectionUtils.isEmpty(attFiles)) {
            return;
        }
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < attFiles.size(); i++) {
            DynamicObject dynamicObject = attFiles.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            // All five columns of a row use the same index i, which must match the row added just
            // above.
            tableValueSetter.set("attfile", dynamicObject.getLong("id"), i);
            tableValueSetter.set("depempjob", dynamicObject.getLong("empposorgrel.id"), i);
            tableValueSetter.set("cmpemphide", dynamicObject.getLong("cmpemp.id"), i);
            tableValueSetter.set("attpersonfileversion", dynamicObject.getLong("attperson.id"), i);
            tableValueSetter.set("atttagfileversion", dynamicObject.getLong("atttag.id"), i);
        }
        model.batchCreateNewEntryRow("attfileentry", vs);
    }

    /**
     * 生成解析信息
     *
     * @param attFileBoId 考勤档案id
     * @param model       模型。
     */
    public static void genEvaInfoEntry(Long attFileBoId, AbstractFormDataModel model) {
        // The BO id is wrapped in a single-element list, so only this one file's evaluation info
        // is loaded.
        List<WtteinfoModel> infoList =
            AccountInfoImpl.getInstance().queryWtteInfoByFileBoId(Collections.singletonList(attFileBoId));
        // There is no empty check here: with no info the entry is cleared and an empty setter is
        // batch-created, so the entry ends up empty.
        model.deleteEntryData("attinfoentry");
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < infoList.size(); i++) {
            WtteinfoModel info = infoList.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("attinfo", info.getId(), i);
        }
        model.batchCreateNewEntryRow("attinfoentry", vs);
    }

    /**
     * 1.同一天内，如果有一条班次为休息，那么认为该员工当天全部放假；
     * 2.同一天内，如果出现多条不同的排班记录，除了休息，取最后一条班次为准；比如：工作-连续班制-再工作，认为是再工作
     *
     * @param dutyShifts 排班数据，过滤后会被替换为结果
     * @return 每天保留一条的排班数据
     */
    private static List<DutyShift> filterRosterData(List<DutyShift> dutyShifts) {
        // 消除掉重复数据
        List<DutyShift> dutyShiftList = new ArrayList<>(dutyShifts.size());
        // Days are compared by calendar day only, so records on the same day compare as equal.
        // With a stable sort, such as ArrayList's, they keep their incoming order. The loop below
        // depends on that order to decide which record of a day comes last.
        dutyShifts.sort((e1, e2) -> {
            if (DateUtils.isSameDay(e1.getRosterDate(), e2.getRosterDate())) {
                return 0;
            } else {
                if (e1.getRosterDate().after(e2.getRosterDate())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // keptCount grows together with dutyShiftList, so it always equals the list size, and
        // keptCount - 1 is the index of the last kept record.
        int keptCount = 0;
        for (DutyShift dutyShift : dutyShifts) {
            // 获取 dutyShiftList 里面最后一个值
            DutyShift lastKept = keptCount > 0 && dutyShiftList.size() == keptCount
                ? dutyShiftList.get(keptCount - 1) : null;
            // Records with shift id 0 are dropped and never count as the day's record.
            if (dutyShift.getShiftId() != 0L) {
                // A second record on the same day replaces the kept one, unless the kept one has
                // roster type "1". Types "0","2","0" on one day leave the last "0". Types
                // "0","1","0" leave the "1": it replaces the first "0", then blocks the later "0".
                if (lastKept != null && DateUtils.isSameDay(lastKept.getRosterDate(), dutyShift.getRosterDate())) {
                    // 同一天内，有休息的一天为休息
                    if (!StringUtils.equals(lastKept.getRosterType(), "1")) {
                        dutyShiftList.set(keptCount - 1, dutyShift);
                    }
                } else {
                    dutyShiftList.add(dutyShift);
                    keptCount += 1;
                }
            }
        }
        // The caller's list is cleared and refilled with the result, so the list held in the
        // response map is changed as well as returned.
        dutyShifts.clear();
        dutyShifts.addAll(dutyShiftList);
        return dutyShiftList;
    }


    /**
     * 生成班次信息
     *
     * @param attFileBoId 考勤档案id
     * @param model       模型
     * @param dRange      计算区间
     */
    public static void genShiftEntry(Long attFileBoId, AbstractFormDataModel model, DateRange dRange) {
        // Duty shifts are fetched for this one BO id over the range, and the response map is keyed
        // by that same id.
        DutyShiftResponse response = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Collections.singletonList(attFileBoId), dRange.getBegin(), dRange.getEnd());
        List<DutyShift> dutyShiftList = response.getDutyShiftMap().get(attFileBoId);
        // With no roster for this file the method returns before deleteEntryData, so any
        // shiftentry rows already in the model stay as they are.
        if (dutyShiftList == null) {
            return;
        }
        dutyShiftList = filterRosterData(dutyShiftList);
        // 排班中用到的班次id
        Set<Long> shiftIdSet = dutyShiftList.stream().map(DutyShift::getShiftId).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject[] shiftDyArr = helper.loadDynamicObjectArray(
            new QFilter("id", "in", shiftIdSet));
        // If the load returns the same id twice, the merge function keeps the later object, so
        // toMap does not throw.
        Map<Long, DynamicObject> shiftCluster = Arrays.stream(shiftDyArr)
            .collect(Collectors.toMap(shiftDy -> shiftDy.getLong("id"), shiftDy -> shiftDy, (oldEle, newEle) -> newEle));
        model.deleteEntryData("shiftentry");
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < dutyShiftList.size(); i++) {
            DutyShift dutyShift = dutyShiftList.get(i);
            long shiftId = dutyShift.getShiftId();
            // A shift id missing from the loaded shifts still gets a row with its id and date, but
            // the card shape and description are left empty.
            DynamicObject shiftDy = shiftCluster.get(shiftId);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("shift", shiftId, i);
            tableValueSetter.set("mhsdate", dutyShift.getRosterDate(), i);
            if (shiftDy != null) {
                // 具体的班次信息不一定有卡描述和卡形态
                tableValueSetter.set("cardshape", shiftDy.get("clockrule.takecardshape"), i);
                tableValueSetter.set("carddesc", shiftDy.get("clockrule.name"), i);
            }
        }
        model.batchCreateNewEntryRow("shiftentry", vs);
    }

    /**
     * 生成有效打卡信息
     *
     * @param attFileBoId 考勤档案id
     * @param model       模型
     * @param dRange      计算区间
     */
    public static void genEffectCardEntry(Long attFileBoId, AbstractFormDataModel model, DateRange dRange) {
        // The effective cards come from a remote wtpm service call and are cast without a check;
        // rows follow the order that service returns.
        List<EffectiveCardVo> cardList = (List<EffectiveCardVo>) WTCServiceHelper.invokeBizService("wtc", "wtpm", "ISignCardService",
            "getEffectiveCard", new Object[]{attFileBoId, dRange.getBegin(), dRange.getEnd()});
        model.deleteEntryData("effectcardentry");
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < cardList.size(); i++) {
            EffectiveCardVo card = cardList.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ectype", card.getEffectiveCardType(), i);
            tableValueSetter.set("ecnumber", card.getAttCard(), i);
            tableValueSetter.set("ecshiftdate", card.getShiftDate(), i);
            tableValueSetter.set("ecdate", card.getEffectiveCardDate(), i);
            tableValueSetter.set("ecmustpoint", card.getMustpoint(), i);
            tableValueSetter.set("ecdesc", card.getMustPointDesc(), i);
            tableValueSetter.set("ecsource", card.getSourceId(), i);
        }
        model.batchCreateNewEntryRow("effectcardentry", vs);
    }

    /**
     * 生成考勤假单补签单信息
     *
     * @param attFileBoId 考勤档案id
     * @param model       模型
     * @param dateRange   计算区间
     */
    public static void genEffectBillEntry(Long attFileBoId, AbstractFormDataModel model, DateRange dateRange) {
        // Leave bills and supplement-sign bills are fetched separately with the same BO id and
        // range, and each list is sorted by start date on its own.
        List<EffectiveEntityVo> vaBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtabm", "IVaApplyBillService",
            "getVaApplyBill", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        vaBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        List<EffectiveEntityVo> ssBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtpm", "ISupSignService",
            "getSupsign", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        ssBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        model.deleteEntryData("effectbillentry");
        TableValueSetter vs = new TableValueSetter();
        // 行号，在假单和补签单之间连续累计
        int count = 0;
        for (int i = 0; i < vaBill.size(); i++) {
            EffectiveEntityVo effectiveEntityVo = vaBill.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            // All leave rows come first. With 2 leave bills and 3 supplement bills, count gives
            // rows 0 and 1 to leave and rows 2, 3 and 4 to supplement signing.
            tableValueSetter.set("ebtype", BillTypeConstants.VOCATION_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (int i = 0; i < ssBill.size(); i++) {
            EffectiveEntityVo effectiveEntityVo = ssBill.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.SUPPLY_SIGN_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        model.batchCreateNewEntryRow("effectbillentry", vs);
    }


    /**
     * 生成考勤项目结果信息
     *
     * @param personId  考勤人员id
     * @param model     模型
     * @param dateRange 计算区间
     */
    public static void genAttItemEntry(Long personId, AbstractFormDataModel model, DateRange dateRange) {
        // Day records come sorted by date and then by item number, and that order becomes the row
        // order.
        DynamicObject[] attRecordDys = getAttRecord(personId, dateRange);
        model.deleteEntryData("itemdetailsentry");
        TableValueSetter dayDetailsVs = new TableValueSetter();
        for (int i = 0; i < attRecordDys.length; i++) {
            DynamicObject attRecordDy = attRecordDys[i];
            TableValueSetter tableValueSetter = dayDetailsVs.addRow();
            tableValueSetter.set("detailowndate", attRecordDy.getDate("owndate"), i);
            // The value parsed below is the string column read as a BigDecimal. "8.500" shows as
            // 8.5, while "100.00" becomes 1E+2, since stripTrailingZeros also drops zeros left of
            // the point. A null or non-numeric string throws and stops filling the entry.
            tableValueSetter.set("detailitem", attRecordDy.getLong("attitemid_id"), i);
            // 值去掉小数位末尾的0
            tableValueSetter.set("detailvalue", new BigDecimal(attRecordDy.getString("valuestring")).stripTrailingZeros(), i);
        }
        model.batchCreateNewEntryRow("itemdetailsentry", dayDetailsVs);
        // Totals are rebuilt every time, after the day details are done.
        model.deleteEntryData("itemsumentry");
        String selectMethod = model.getDataEntity().getString("mhsselected");
        String perAttPeriodId = model.getDataEntity().getString("perattperiodid");
        HRBaseServiceHelper totalHelper = new HRBaseServiceHelper("wtctd_attperiodtotal");
        String selectProperties = "id,attitemid,value,perattperiodid,perperiodbegindate,perperiodenddate";
        DynamicObject[] totalDys;
        // Mode "1" with a stored period id loads the totals of that one period. Any other case
        // loads the periods that cover the whole range. A range from day 5 to day 20 matches a
        // period from day 1 to day 31, but not one from day 10 to day 31.
        if (HRStringUtils.equalsIgnoreCase(selectMethod, "1") && HRStringUtils.isNotEmpty(perAttPeriodId)) {
            QFilter personQFilter = new QFilter("personid", "=", personId);
            QFilter periodQFilter = new QFilter("attperattperiodid", "=", perAttPeriodId);
            // Both branches keep only rows with ishis "0", and both order the rows by item number.
            QFilter hisQFilter = new QFilter("ishis", "=", "0");
            totalDys = totalHelper.query(selectProperties, new QFilter[]{personQFilter, periodQFilter, hisQFilter}, "attitemid.number ASC");
        } else {
            QFilter personQFilter = new QFilter("personid", "=", personId);
            QFilter minDateQFilter = new QFilter("perperiodbegindate", "<=", AttEvaUtils.formatDate(dateRange.getBegin()));
            QFilter maxDateQFilter = new QFilter("perperiodenddate", ">=", AttEvaUtils.formatDate(dateRange.getEnd()));
            QFilter hisQFilter = new QFilter("ishis", "=", "0");
            totalDys = totalHelper.query(selectProperties, new QFilter[]{personQFilter, minDateQFilter, maxDateQFilter, hisQFilter}, "attitemid.number ASC");
        }
        TableValueSetter totalVs = new TableValueSetter();
        for (int i = 0; i < totalDys.length; i++) {
            DynamicObject totalDy = totalDys[i];
            TableValueSetter tableValueSetter = totalVs.addRow();
            tableValueSetter.set("sumitem", totalDy.getLong("attitemid_id"), i);
            tableValueSetter.set("sumvalue", totalDy.get("value"), i);
            // The period link is read from the raw perattperiodid_id field, although the query
            // selects perattperiodid.
            tableValueSetter.set("attperiodentryid", totalDy.getLong("perattperiodid_id"), i);
            tableValueSetter.set("perperiodbegindate", totalDy.get("perperiodbegindate"), i);
            tableValueSetter.set("perperiodenddate", totalDy.get("perperiodenddate"), i);
        }
        model.batchCreateNewEntryRow("itemsumentry", totalVs);
    }

    /**
     * 生成考勤提示信息
     *
     * @param personId  考勤人员ID
     * @param model     模型。
     * @param dateRange 计算区间
     */
    public static void genMessageEntry(Long personId, AbstractFormDataModel model, DateRange dateRange) {
        // Message ids are written as rows in the order the service returns them.
        List<Long> ascMsgIdList = CountMsgRecordService.queryCountMsgRecordId(personId, dateRange.getBegin(), dateRange.getEnd());
        model.deleteEntryData("messageentry");
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < ascMsgIdList.size(); i++) {
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("message", ascMsgIdList.get(i), i);
        }
        model.batchCreateNewEntryRow("messageentry", vs);
    }

    /**
     * 查询考勤记录
     *
     * @param personId  考勤人员ID
     * @param dateRange 计算区间
     * @return 按日期和考勤项目编号排序的考勤记录
     */
    public static DynamicObject[] getAttRecord(Long personId, DateRange dateRange) {
        // Records are matched on personid.id, and the owndate bounds are inclusive at both ends of
        // the range.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecord");
        QFilter personFilter = new QFilter("personid.id", "=", personId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        return helper.query("id,owndate,attitemid,valuestring", new QFilter[]{personFilter, dateFilter}, "owndate ASC,attitemid.number ASC");
    }

    /**
     * Null-tolerant string order in which null comes before any non-null value, so (null, "A")
     * gives -1, ("A", null) gives 1, two nulls give 0, and two non-null values use compareTo.
     */
    public static int compareNullAbleString(String str1, String str2) {
        if (str1 != null && str2 != null) {
            return str1.compareTo(str2);
        }
        if (str1 != null) {
            return 1;
        }
        if (str2 != null) {
            return -1;
        }
        return 0;
    }

    /**
     * effectiveEntityVo属性转移
     *
     * @param tableValueSetter 当前对象
     * @param idx              行号
     * @param effectiveEntityVo 有效实体
     */
    public static void transferProperty(TableValueSetter tableValueSetter,int idx, EffectiveEntityVo effectiveEntityVo){
        // Shared by the leave and supplement loops. idx must be the row just added with addRow, or
        // the values land on a different row.
        tableValueSetter.set("ebsubtype", effectiveEntityVo.getChildType(), idx);
        tableValueSetter.set("ebnumber", effectiveEntityVo.getBillno(), idx);
        tableValueSetter.set("ebstartdate", effectiveEntityVo.getStartDate(), idx);
        tableValueSetter.set("ebenddate", effectiveEntityVo.getEndDate(), idx);
        tableValueSetter.set("ebid", effectiveEntityVo.getId(), idx);
    }
}
