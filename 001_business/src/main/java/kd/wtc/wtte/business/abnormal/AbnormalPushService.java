/*
 * Builds and sends attendance-exception reminders. Exception results are matched against reminder
 * rules by attendance item, a date window and the rule's person filter, then grouped per rule and
 * per person. Each group becomes one saved push record per recipient (the employee or direct
 * superiors), whose number is then rewritten with the receiver's number. One message-center
 * message is sent per record, and its message id is written back. The steps run in a fixed order
 * because number rewriting and sending both depend on the ids assigned when records are saved.
 */
package kd.wtc.wtte.business.abnormal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;

import org.apache.http.util.Asserts;

/**
 * Holds only static members; the three entity helpers below are assigned at class load and shared
 * by every method.
 */
public class AbnormalPushService {

    /**
     * 考勤异常消息提醒规则 实体标识
     */
    public static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_expushrule");

    /**
     * 考勤异常结果 实体标识
     */
    public static HRBaseServiceHelper exRecordServiceHelper = new HRBaseServiceHelper("wtte_exrecord");

    /**
     * 考勤异常消息提醒记录  实体标识
     */

    public static HRBaseServiceHelper exPushRecordServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");

    private static final Log logger = LogFactory.getLog(AbnormalPushService.class);

    /**
     * Loads the given exception results and every preset rule (issyspreset true), then runs
     * pushLogic in manual mode, so no date window is checked and the current user is stamped as
     * creator and sender. Ids that match nothing give an empty array and therefore no records.
     */
    public static void manualPush(List<Long> exRecordIdList){
        logger.info("AbnormalPushService.manualPush.exRecordIdList:{}",exRecordIdList);

        //需要处理的考勤异常
        QFilter exRecordFilter = new QFilter("id","in",exRecordIdList);
        DynamicObject[] abnormals = exRecordServiceHelper.loadDynamicObjectArray(exRecordFilter.toArray());

        //匹配的考勤异常消息提醒规则(系统预置方案)
        QFilter sysPresetRuleFilter = new QFilter("issyspreset","=",true);
        DynamicObject[] sysPresetRules = ruleServiceHelper.loadDynamicObjectArray(sysPresetRuleFilter.toArray());
        List<DynamicObject> ruleList = new ArrayList<>(10);
        Collections.addAll(ruleList,sysPresetRules);
        boolean isManualPush = true;
        pushLogic(abnormals, ruleList,isManualPush);
    }


    /**
     * Runs match-and-group, build-and-save, reload-and-renumber, then send. sendMessage receives
     * the reloaded array, whose saved ids become the business data ids of the messages.
     */
    public static void pushLogic(DynamicObject[] abnormals, List<DynamicObject> ruleList,boolean isManualPush) {
        // 按照消息提醒规则
        // 按照人员分类
        // 筛选符合规则的考勤异常
        Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap = getRuleSortMap(ruleList, abnormals,isManualPush);
        logger.info("AbnormalPushService.pushLogic.ruleSortMap:{}", ruleSortMap);

        // 生成考勤异常消息提醒记录
        List<DynamicObject> exPushRecordList = generateExPushRecord(ruleSortMap,isManualPush);
        logger.info("AbnormalPushService.pushLogic.exPushRecordList:{}", exPushRecordList);

        // 根据接收人信息更改考勤异常消息提醒记录的编号
        DynamicObject[] exPushRecords = updateExPushRecordCodeRule(exPushRecordList);

        // 发送消息
        sendMessage(exPushRecords,isManualPush);
    }

    /**
     * Reloads the just-saved records by id so receiver.number can be read through the receiver
     * reference, replaces each double underscore in the number with the receiver number wrapped in
     * single underscores, and saves the change. Example: receiver number 1001 turns EX__7 into
     * EX_1001_7; a number without a double underscore is stored unchanged.
     */
    public static DynamicObject[] updateExPushRecordCodeRule(List<DynamicObject> exPushRecordList) {
        // 根据记录获取考勤异常消息提醒记录ID
        List<Long> exPushRecordIdList = new ArrayList<>(10);
        for (DynamicObject exPushRecord : exPushRecordList) {
            exPushRecordIdList.add(exPushRecord.getLong("id"));
        }
        DynamicObject[] exPushRecords = exPushRecordServiceHelper.loadDynamicObjectArray(new QFilter("id", "in", exPushRecordIdList).toArray());

        for (DynamicObject exPushRecord : exPushRecords) {
            // 获取编号
            String number = exPushRecord.getString("number");
            // 通过替换修改编号
            String newNumber = number.replaceAll("__", "_" + exPushRecord.getString("receiver.number") + "_");
            exPushRecord.set("number", newNumber);
        }
        exPushRecordServiceHelper.update(exPushRecords);
        return exPushRecords;
    }


    /**
     * 根据考勤异常消息提醒规则、人员分类后的考勤信息
     *
     * @return 符合规则的考勤异常信息
     * 考勤异常消息提醒规则
     * |__考勤异常消息提醒记录   map
     * |____A人员考勤信息
     * |____B人员考勤信息
     */
    public static Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> getRuleSortMap(List<DynamicObject> ruleList, DynamicObject[] abnormals,boolean isManualPush) {
        // Outer key is the rule and inner key the exception's person reference; a rule appears
        // only after at least one exception matched it, so unmatched rules produce no records.
        Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap = new HashMap<>(16);

        //逐个遍历规则
        for (DynamicObject rule : ruleList){
            //逐个遍历异常结果状态
            for (DynamicObject abnormal : abnormals){
                //获取异常结果状态
                String confirmStatus = abnormal.getString("confirmstatus");
                //跳过状态为已确认的异常记录
                if("1".equals(confirmStatus)){
                    continue;
                }
                //判断当前异常结果状态是否符合规则
                boolean accord = isAccord(rule,abnormal,isManualPush);
                if(accord){
                    //符合条件
                    //获取当前规则中已存在记录
                    Map<DynamicObject, List<DynamicObject>> personSortMap = ruleSortMap.get(rule);

                    //当前规则中是否已存在记录
                    if(null == personSortMap){
                        //不存在该规则，存入Map
                        //创建新的的map
                        Map<DynamicObject, List<DynamicObject>> newPersonSortMap = new HashMap<>(16);
                        // First match for this rule starts its person map with this exception; the
                        // list is new, so no duplicate check is needed here.
                        List<DynamicObject> recordList = new ArrayList<>(10);
                        recordList.add(abnormal);
                        newPersonSortMap.put(abnormal.getDynamicObject("personid"),recordList);
                        ruleSortMap.put(rule,newPersonSortMap);
                    }else {
                        //存在该规则，在该规则下已存在该人员的记录？
                        List<DynamicObject> recordList = personSortMap.get(abnormal.getDynamicObject("personid")) == null?new ArrayList<>(10):personSortMap.get(abnormal.getDynamicObject("personid"));
                        //记录重复存储？
                        boolean isExist = isExist(abnormal, recordList);
                        // An exception is dropped when the person's list already holds one with
                        // the same attendance item id and record date, so two results for the same
                        // item on the same day give one entry.
                        if(!isExist){
                            recordList.add(abnormal);
                            personSortMap.put(abnormal.getDynamicObject("personid"),recordList);
                            ruleSortMap.put(rule,personSortMap);
                        }
                    }
                }
            }
        }
        return ruleSortMap;
    }

    /**
     * 判断考勤结果是否已存在
     */
    public static boolean isExist(DynamicObject abnormal,List<DynamicObject> recordList){
        // Scans the whole list without stopping early; the result is true when any stored record
        // has the same attitemvid id and an equal recorddate. compareTo must return 0, so time of
        // day counts: the same item on the same day at a different time is not a duplicate.
        boolean isExist = false;
        for (DynamicObject record : recordList) {
            //考勤项目
            DynamicObject attItem1 = abnormal.getDynamicObject("attitemvid");
            DynamicObject attItem2 = record.getDynamicObject("attitemvid");

            //日期
            Date recordDate1 = abnormal.getDate("recorddate");
            Date recordDate2 = record.getDate("recorddate");

            if(attItem1.getLong("id")==attItem2.getLong("id") && recordDate1.compareTo(recordDate2)==0){
                isExist = true;
            }
        }
        return isExist;
    }


    /**
     * All three conditions must hold: the exception's attendance item is listed in one of the
     * rule's message-content entries, the record date lies in the rule's push window, and the
     * rule's person filter keeps the exception's person. Each check runs even when an earlier one
     * failed, and all three results are logged.
     */
    public static boolean isAccord(DynamicObject rule, DynamicObject abnormal,boolean isManualPush) {
        boolean isAttItemAccord = false;
        boolean isDateAccord = false;
        boolean isPersonAccord = false;

        //考勤异常项目
        DynamicObject attItem = abnormal.getDynamicObject("attitemvid");
        //消息内容
        DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
        //遍历
        for (DynamicObject entry : messageContentEntity){
            //比较每个消息内容中的考勤异常项目是否和异常结果中的一致
            if(entry.getLong("attenditem.id") == attItem.getLong("id")){
                isAttItemAccord = true;  //状态符合
            };
        }


        // Manual pushes skip the window entirely, so the record date is not read.
        if(isManualPush){
            isDateAccord = true;
        }
        else {
            //时间范围
            String pushDataRange = rule.getString("pushdatarange");

            //考勤日期
            Date recordDate = abnormal.getDate("recorddate");

            if("A".equals(pushDataRange)){
                isDateAccord = isMonthDateAccord(rule, isDateAccord, recordDate);
            }
            else if("B".equals(pushDataRange)){
                isDateAccord = isWeekDateAccord(rule, isDateAccord, recordDate);
            }
            else if("C".equals(pushDataRange)){
                isDateAccord = isDayDateAccord(rule, isDateAccord, recordDate);
            }
            else if("D".equals(pushDataRange)){
                //获取人员的考勤档案
                DynamicObject attFile = getPersonAttFile(abnormal.getDynamicObject("personid").getLong("id"));
                isDateAccord = isPluginDateAccord(rule, recordDate, attFile);
            }
        }

        //人员范围
        DynamicObject person = abnormal.getDynamicObject("personid");
        // A null person leaves the id set empty, so the filter is asked about no person at all.
        Set<Long> personIdSet = new HashSet<>(16);
        if(person!=null){
            personIdSet.add(person.getLong("id"));
        }

        // Evaluates the person scope stored on this rule, identified by rule id and the entity
        // wtp_expushrule; a non-empty result means the person is in scope.
        List<Long> personIdList = PersonFilterServiceImpl.getInstance().filterByPersonIds(rule.getLong("id"), "wtp_expushrule", personIdSet);

        if(personIdList.size()>0){
            isPersonAccord = true;
        }

        logger.info("AbnormalPushService.isAccord.isAttItemAccord:{},isDateAccord:{},isPersonAccord:{},rule:{},abnormal:{}", isAttItemAccord, isDateAccord, isPersonAccord,rule,abnormal);

        return isAttItemAccord&&isDateAccord&&isPersonAccord;
    }

    /**
     * Loads the rule's date-range plugin by the id in datarange, asks it for allowed dates as
     * strings, and matches the record date formatted as yyyy-MM-dd, so the plugin must return that
     * format. A null list counts as no match, and time of day in recordDate is ignored.
     */
    public static boolean isPluginDateAccord(DynamicObject rule, Date recordDate, DynamicObject attendance) {
        Long pluginId = rule.getLong("datarange.id");
        IAbnormalPushDateRange abnormalPushDateRange = (IAbnormalPushDateRange)PluginServiceHelper.getPluginObject(IAbnormalPushDateRange.class,pluginId);
        List<String> dateList = abnormalPushDateRange.getDateRange(attendance, rule);
        String recordDateStr = HRDateTimeUtils.format(recordDate,"yyyy-MM-dd");
        return null!=dateList && dateList.contains(recordDateStr);
    }

    /**
     * Builds a window of stepdays counted days ending today (includeday true) or yesterday
     * (false). The window is widened backwards by one day for each excluded Saturday or Sunday it
     * passes. The record date is then tested against it, and a record on an excluded weekend day
     * never matches. The isDateAccord argument is returned unchanged when the date falls outside
     * the window.
     */
    public static boolean isDayDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        //向前/向后
        int stepDays = rule.getInt("stepdays");
        boolean includeDay = rule.getBoolean("includeday");
        boolean includeSat = rule.getBoolean("includesat");
        boolean includeSun = rule.getBoolean("includesun");

        Calendar recordDateCalendar = Calendar.getInstance();
        recordDateCalendar.setTime(recordDate);
        // Taken once from the record date and used below to reject excluded weekend days even when
        // they lie inside the window.
        int recordDayOfWeek = recordDateCalendar.get(Calendar.DAY_OF_WEEK);

        try{
            //向前/向后几天
            for (int index=0;index< stepDays;index++){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                if(includeDay){
                    // With includeday the offsets start at today (0, 1, 2 ...); without it they
                    // start at yesterday, one day further back.
                    calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-index);
                }
                else {
                    calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-index-1);
                }
                if(!includeSat){
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if(dayOfWeek==Calendar.SATURDAY){
                        stepDays++;
                    }
                }
                if(!includeSun){
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if(dayOfWeek==Calendar.SUNDAY){
                        stepDays++;
                    }
                }
            }

            startCalendar.setTime(new Date());
            endCalendar.setTime(new Date());
            //开始时间和结束时间
            if(includeDay){
                startCalendar.set(Calendar.DATE,startCalendar.get(Calendar.DATE)-stepDays+1);
                endCalendar.set(Calendar.DATE,endCalendar.get(Calendar.DATE));
            }
            else {
                startCalendar.set(Calendar.DATE,startCalendar.get(Calendar.DATE)-stepDays);
                endCalendar.set(Calendar.DATE,endCalendar.get(Calendar.DATE)-1);
            }

            Date startCalendarTime = startCalendar.getTime();
            // Formatting then parsing cuts the time to midnight; a record dated exactly at
            // midnight of the end day is inside, while a later time that same day is after endTime
            // and falls outside.
            String startFormat = DateUtils.formatDate(startCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isDayDateAccord.startTime:{}",startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isDayDateAccord.endTime:{}",endTime);

            //不包括周六
            if(!includeSat && recordDayOfWeek==Calendar.SATURDAY){

            }
            //不包括周日
            else if(!includeSun && recordDayOfWeek==Calendar.SUNDAY){

            }
            //日期在开始时间之前/结束时间之后?
            else if(recordDate.before(startTime) || recordDate.after(endTime)){

            }
            else {
                isDateAccord = true;
            }


        }
        catch (Exception ignored){

        }
        return isDateAccord;
    }


    /**
     * Picks the start and end as a day of last week (type A) or of the current week (any other
     * type) in a Monday-first week and tests the record date against that inclusive range.
     * startweek and endweek must parse as Calendar day-of-week numbers (1 Sunday to 7 Saturday). A
     * non-numeric value throws before the try block and is not caught here.
     */
    public static boolean isWeekDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        //日历类
        Calendar startCalendar = Calendar.getInstance();
        // A Monday first day puts Sunday at the end of the week, so day 1 resolves to the Sunday
        // after this week's Monday.
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        //开始 上下周  周几
        String startWeekType = rule.getString("startweektype");
        String startWeek = rule.getString("startweek");
        //结束 上下周  周几
        String endWeekType = rule.getString("endweektype");
        String endWeek = rule.getString("endweek");

        if("A".equals(startWeekType)){
            //上周
            startCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        }
        else {
            //本周
            startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }

        if("A".equals(endWeekType)){
            //上周
            endCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        }
        else {
            //本周
            endCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }

        // Example: today Wednesday, startweektype A with startweek 2 and another endweektype with
        // endweek 6 give last week's Monday through this week's Friday.
        startCalendar.set(Calendar.DAY_OF_WEEK,Integer.parseInt(startWeek));
        endCalendar.set(Calendar.DAY_OF_WEEK,Integer.parseInt(endWeek));

        try{
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isWeekDateAccord.startTime:{}",startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isWeekDateAccord.endTime:{}",endTime);

            //日期是在开始时间之前/结束时间之后
            if(recordDate.before(startTime) || recordDate.after(endTime)){

            }
            else {
                isDateAccord = true;
            }
        }catch (Exception ignored){

        }
        return isDateAccord;
    }


    /**
     * Works like the week check but with months: start and end are a day of last month (A) or of
     * the current month, and the range is inclusive at day granularity. Day value 29 selects the
     * month's last day, so the literal 29th cannot be chosen in longer months. Other values must
     * parse as integers, and a parse error is thrown before the try block.
     */
    public static boolean isMonthDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        //日历类
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        //开始  上下月  哪天
        String startMonth = rule.getString("startmonth");
        String startDays = rule.getString("startdays");
        //结束  上下月  哪天
        String endMonth = rule.getString("endmonth");
        String endDays = rule.getString("enddays");

        if("A".equals(startMonth)){
            //上个月
            startCalendar.add(Calendar.MONTH, -1);
        }
        else {
            //当月
            startCalendar.add(Calendar.MONTH, 0);
        }

        if("A".equals(endMonth)){
            //上个月
            endCalendar.add(Calendar.MONTH, -1);
        }
        else {
            //当月
            endCalendar.add(Calendar.MONTH, 0);
        }

        // Example: in March, startmonth A with startdays 29 gives the last day of February (28 or
        // 29), and another endmonth with enddays 10 gives March 10.
        if("29".equals(startDays)){
            startCalendar.set(Calendar.DATE,startCalendar.getActualMaximum(Calendar.DATE));
        }
        else {
            startCalendar.set(Calendar.DATE,Integer.parseInt(startDays));
        }
        if("29".equals(endDays)){
            endCalendar.set(Calendar.DATE,endCalendar.getActualMaximum(Calendar.DATE));
        }
        else {
            endCalendar.set(Calendar.DATE,Integer.parseInt(endDays));
        }

        try{
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isMonthDateAccord.startTime:{}",startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, new Object[]{"yyyy-MM-dd"}) + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isMonthDateAccord.endTime:{}",endTime);

            //日期是在开始时间之前/结束时间之后
            if(recordDate.before(startTime) || recordDate.after(endTime)){

            }
            else {
                isDateAccord = true;
            }
        }catch (Exception ignored){

        }
        return isDateAccord;
    }


    /**
     * Builds one filter selecting exception results whose attitemvid is among the attendance items
     * listed in any rule's message-content entries. Returns null for an empty rule list; a rule
     * with no entries contributes an in-filter over an empty list.
     */
    public static QFilter getExRecordFilter(List<DynamicObject> ruleList) {
        QFilter exRecordFilter = null;
        for (DynamicObject rule : ruleList){
            //获取规则的消息提醒内容
            DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");

            List<Long> attItemIdList = new ArrayList<>(10);
            for(DynamicObject entry : messageContentEntity){
                attItemIdList.add(entry.getLong("attenditem.id"));
            }
            QFilter attItemFilter = new QFilter("attitemvid","in",attItemIdList);
            if(exRecordFilter==null){
                exRecordFilter = attItemFilter;
            }
            else {
                // Later rules are joined onto the first rule's filter object through or; the value
                // returned by or is not used.
                exRecordFilter.or(attItemFilter);
            }
        }
        return exRecordFilter;
    }

    /**
     * Collects the rules to run: all preset rules when execPresetRule is true, plus rules named in
     * execOtherRuleObj. That value is a comma-separated list of rule numbers that may use ? as a
     * one-character wildcard. Named rules are kept only with status C and enable 1; preset rules
     * are loaded without those conditions.
     */
    public static List<DynamicObject> getAccordRules(boolean execPresetRule, Object execOtherRuleObj) {
        logger.info("AbnormalPushService.getAccordRules.execPresetRule:{}",execPresetRule);
        logger.info("AbnormalPushService.getAccordRules.execOtherRuleObj:{}",execOtherRuleObj);

        List<DynamicObject> ruleList = new ArrayList<>(10);

        if(execPresetRule){
            //查询系统预置的考勤异常消息提醒规则
            QFilter filter = new QFilter("issyspreset","=",true);
            DynamicObject[] sysPresetRules = ruleServiceHelper.loadDynamicObjectArray(filter.toArray());
            Collections.addAll(ruleList,sysPresetRules);

        }
        // Null or an empty string means no named rules; any other object is turned into text with
        // String.valueOf.
        if(execOtherRuleObj!=null && !"".equals(execOtherRuleObj)){
            //指定的其他方案
            String execOtherRuleStr = String.valueOf(execOtherRuleObj);
            String[] execOtherRules = execOtherRuleStr.split(",");
            QFilter filter = null;
            for (String execOtherRule : execOtherRules){
                //查询指定的考勤异常消息提醒方案
                String escapedRuleNumber = execOtherRule.replaceAll("_", "\\\\\\_");
                String ruleNumberPattern = escapedRuleNumber.replaceAll("\\?", "_");

                QFilter execOtherRuleFilter = new QFilter("number","like",ruleNumberPattern);
                execOtherRuleFilter.and(new QFilter("status","=","C"));
                execOtherRuleFilter.and(new QFilter("enable","=","1"));
                // Each number's conditions are grouped and joined to the rest with or, so a rule
                // matching any listed number is loaded.
                if(filter==null){
                    filter = execOtherRuleFilter;
                }
                else {
                    filter.or(execOtherRuleFilter);
                }
            }
            if(filter==null){
                return new ArrayList<>(10);
            }

            logger.info("AbnormalPushService.getAccordRules.filter:{}",filter);
            DynamicObject[] otherRules = ruleServiceHelper.loadDynamicObjectArray(filter.toArray());
            for (DynamicObject otherRule : otherRules){
                // A rule already in the list, as judged by contains, is not added again.
                if(!ruleList.contains(otherRule)){
                    ruleList.add(otherRule);
                }
            }
        }
        return ruleList;
    }


    /**
     * 为每条规则每个人员生成考勤消息提醒记录
     *
     * @return 考勤消息提醒记录
     */
    public static List<DynamicObject> generateExPushRecord(Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap,boolean isManualPush) {
        // Expands each rule-and-person group into push records through
        // emptyExPushRecordAssignment, then saves them all in one batch so they get ids. The
        // returned list is what updateExPushRecordCodeRule reloads by id, and an empty map still
        // calls save with an empty array.
        List<DynamicObject> exPushRecordList = new ArrayList<>(10);

        Set<Map.Entry<DynamicObject,Map<DynamicObject,List<DynamicObject>>>> ruleSortEntries = ruleSortMap.entrySet();

        //遍历消息提醒规则
        for (Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortEntry : ruleSortEntries) {
            DynamicObject rule = ruleSortEntry.getKey();
            Map<DynamicObject, List<DynamicObject>> personSortMap = ruleSortEntry.getValue();
            Set<Map.Entry<DynamicObject, List<DynamicObject>>> personSortEntries = personSortMap.entrySet();

            //遍历人员分类后的考勤异常结果
            for (Map.Entry<DynamicObject, List<DynamicObject>> personSortEntry : personSortEntries) {
                DynamicObject person = personSortEntry.getKey();
                List<DynamicObject> recordList = personSortEntry.getValue();

                //组装需要发送的消息
                emptyExPushRecordAssignment(isManualPush, exPushRecordList, rule, person, recordList);
            }
        }
        exPushRecordServiceHelper.save(exPushRecordList.toArray(new DynamicObject[0]));
        return exPushRecordList;
    }

    /**
     * 组装空的考勤异常消息提醒记录
     */
    public static void emptyExPushRecordAssignment(boolean isManualPush, List<DynamicObject> exPushRecordList, DynamicObject rule, DynamicObject person, List<DynamicObject> recordList){
        //获取消息模板和推送人
        List<String> personTypeSortList = getPersonTypeTpl(rule, person);
        for (String personType : personTypeSortList){
            //创建数据库对象
            DynamicObject exPushRecord = exPushRecordServiceHelper.generateEmptyDynamicObject();
            exPushRecord.set("name", ResManager.loadKDString("%s的考勤异常提醒","AbnormalPushService_0","wtc-wtte-business",person.getString("name")));

            // Index 0 is the type, 1 the message template id, 2 the recipient person id; a type
            // other than A or B leaves rectype unset.
            String[] typeAndMsgTpl = personType.split(";");
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.personType:{}",personType);
            long personId=0L;
            if("A".equals(typeAndMsgTpl[0])){
                exPushRecord.set("rectype", "A");
            }
            else if("B".equals(typeAndMsgTpl[0])){
                exPushRecord.set("rectype", "B");
            }
            //接收人员id
            personId=Long.parseLong(typeAndMsgTpl[2]);

            //消息接收人
            Map<String,List<Long>> idMaps = new HashMap<>(16);
            List<Long> pids = new ArrayList<Long>(10);
            pids.add(personId);
            idMaps.put("person",pids);

            logger.info("AbnormalPushService.emptyExPushRecordAssignment.idMaps:{}",idMaps);

            //消息接收人的 “用户id” 设置接收人
            Map<String, Map<Long, Map<String,Long>>> userMap= (Map<String, Map<Long, Map<String, Long>>>) WTCServiceHelper.invokeHRMPService("hrpi","IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.userMap:{}",userMap);
            // A recipient whose user lookup returns no data, or none for them, gets no record, and
            // nothing is saved or sent for that recipient.
            if(userMap.get("data") == null || userMap.get("data").get(personId) == null){
                continue;
            }
            exPushRecord.set("receiver", userMap.get("data").get(personId).get("user"));

            //根据编码规则生成编号
            generateOneCodeRule("number","wtte_expushrecord", exPushRecord);
            exPushRecord.set("msgtemplate",Long.valueOf(typeAndMsgTpl[1]));
            // Status 0 is set on creation; sendMessage does not change it.
            exPushRecord.set("pushstatus", "0");

            if(isManualPush){
                // Manual pushes record the current user as name-number, e.g. name X with number
                // 0001 gives X-0001; scheduled pushes store the localized system label.
                exPushRecord.set("bizcreator", UserServiceHelper.getCurrentUser("name").getString("name") +"-"+ UserServiceHelper.getCurrentUser("number").getString("number"));
            }
            else {
                exPushRecord.set("bizcreator", ResManager.loadKDString("系统","AbnormalPushService_1","wtc-wtte-business"));
            }

            exPushRecord.set("pushtime", new Date());

            //获取考勤异常信息，同一天的多条异常合并为一行
            String exRecordMessage = getExRecordMessage(recordList, rule);
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.exRecordMessage:{}",exRecordMessage);
            exPushRecord.set("exinfo", exRecordMessage);
            exPushRecordList.add(exPushRecord);
        }
    }


    /**
     * 根据人员 获取消息模板和接收人，格式为 类型;消息模板id;人员id
     *
     * @param rule 考勤异常消息提醒规则
     */
    public static List<String> getPersonTypeTpl(DynamicObject rule, DynamicObject person) {
        //获取考勤档案
        DynamicObject attFile = getPersonAttFile(person.getLong("id"));
        logger.info("AbnormalPushService.getPersonTypeTpl.attFile:{}",attFile);
        //获取推送设置
        DynamicObjectCollection pushEntity = rule.getDynamicObjectCollection("pussetentity");
        List<String> personTypeSortList = new ArrayList<>(10);
        //遍历推送人
        for (DynamicObject entry : pushEntity) {
            //推送人类型可能是多选的，值为下面两种；
            String personTypeStr = entry.getString("recipient");
            // recipient may hold several comma-separated types, so one push-setting entry can add
            // both an employee string and superior strings, each with that entry's template.
            String[] personTypes = personTypeStr.split(",");
            //分割成单个字符串
            for (String personType : personTypes) {
                if ("A".equals(personType)) {//异常员工
                    personTypeSortList.add("A"+";"+entry.getString("msgtemplate.id")+";"+person.getLong("id"));
                } else if ("B".equals(personType)) {//主管
                    //通过最新版本考勤档案获取人员部门，再通过部门获取直接主管
                    DynamicObject depemp = attFile.getDynamicObject("depemp");
                    logger.info("AbnormalPushService.getPersonTypeTpl.depemp:{}",depemp);
                    if (depemp == null) {
                        continue;
                    }
                    List<Long> depempIds = new ArrayList<Long>(10);
                    depempIds.add(depemp.getLong("id"));
                    logger.info("AbnormalPushService.getPersonTypeTpl.depemp:{}",depempIds);

                    //通过反射调用  获取上级信息
                    //考勤档案获取直接上级
                    Map<Long, List<Map<String,Object>>> superiorPerson = (Map<Long, List<Map<String, Object>>>) WTCServiceHelper.invokeHRMPService("hrpi","IHRPIWorkRoleService", "getDirectSuperiorByDepempId",new Object[]{depempIds});
                    logger.info("AbnormalPushService.getPersonTypeTpl.superiorPerson:{}",superiorPerson);
                    if(superiorPerson.size()!=0){
                        List<Map<String, Object>> superiorPersonList = superiorPerson.get(depemp.getLong("id"));
                        logger.info("AbnormalPushService.getPersonTypeTpl.superiorPersonList:{}",superiorPersonList);
                        // Each superior with a person id adds one string; the first entry without
                        // one ends the scan, so superiors listed after it are not added.
                        for (Map<String, Object> superior : superiorPersonList) {
                            Object superiorId = superior.get("person.id");
                            logger.info("AbnormalPushService.getPersonTypeTpl.superiorId:{}",superiorId);
                            if (superiorId != null) {
                                personTypeSortList.add("B"+";"+entry.getString("msgtemplate.id")+";"+superiorId);
                            }else {
                                //上级信息为空，不作处理
                                break;
                            }
                        }
                    }
                }
            }
        }
        logger.info("AbnormalPushService.getPersonTypeTpl.personTypeSortList:{}",personTypeSortList);
        return personTypeSortList;
    }

    /**
     * 获得消息内容
     */
    public static String getExRecordMessage(List<DynamicObject> recordList, DynamicObject rule) {
        //异常信息，考勤异常规则中的消息内容汇总
        StringBuilder exRecordMsg = new StringBuilder();

        //存放日期和消息内容，用于在一个消息里按照日期排序
        Map<Date, String> exRecordSortMap = new HashMap<>(16);

        for (DynamicObject record : recordList) {
            Date recordDate = record.getDate("recorddate");

            // Records sharing a date extend the text already stored for that date, which merges
            // them onto one line.
            String exRecordStr = exRecordSortMap.get(recordDate);
            //异常结果中的考勤项目
            DynamicObject attItem = record.getDynamicObject("attitemvid");

            //消息模板中的考勤项目
            DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
            //遍历规则中的所有消息内容
            for (DynamicObject entry : messageContentEntity) {
                //匹配异常结果中的考勤项目和消息内容中是否一致
                if (attItem.getLong("id")==entry.getLong("attenditem.id")) {
                    String messageContent = entry.getString("mescontent");
                    if (null != exRecordStr && !"".equals(exRecordStr)) {
                        exRecordStr = exRecordStr + "；" + messageContent;
                    } else {
                        exRecordStr = messageContent;
                    }
                }
            }
            exRecordSortMap.put(recordDate, exRecordStr);
        }

        //按日期倒序排序
        Map<Date, String> resultMap = new LinkedHashMap<>(16);
        // reverseOrder on the key comparator sorts dates descending; the LinkedHashMap keeps that
        // order for the loop below.
        exRecordSortMap.entrySet().stream().sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
                .forEachOrdered(param -> resultMap.put(param.getKey(), param.getValue()));

        Set<Map.Entry<Date, String>> resultEntries = resultMap.entrySet();
        for (Map.Entry<Date, String> resultEntry : resultEntries) {
            Date exRecordDate = resultEntry.getKey();
            String exRecordDateStr = DateUtils.formatDate(exRecordDate, new Object[]{"yyyy-MM-dd"});
            String exRecordStr = resultEntry.getValue();

            exRecordMsg.append(exRecordDateStr).append('：').append(exRecordStr).append('\n');
        }
        return exRecordMsg.toString();
    }

    //根据编码规则生成编号
    public static void generateOneCodeRule(String numberKey,String entityId,DynamicObject dynamicObject) {
        // Asks the code-rule service for the next number of entityId using a fresh empty object of
        // that entity rather than the target object. Throws when no number comes back, for example
        // when no code rule is configured.
        Asserts.notNull(entityId, "entityId");
        Asserts.notNull(dynamicObject, "dynamicObject");
        Asserts.notNull(numberKey, "numberKey");

        String number = CodeRuleServiceHelper.getNumber(entityId, BusinessDataServiceHelper.newDynamicObject(entityId), (String)null);
        Asserts.notBlank(number, "please configure rules on the platform");
        dynamicObject.set(numberKey, number);
    }


    /**
     * 发送消息提醒
     */
    public static void sendMessage(DynamicObject[] exPushRecords,boolean isManualPush) {
        // Sends one message-center message per record to its single receiver, using the template
        // number of the record's msgtemplate and the record id as business data id. Each returned
        // message id is stored in msgid, and all records are saved in one update after the loop,
        // so a failure mid-loop leaves earlier msgids unsaved.
        for (DynamicObject exPushRecord : exPushRecords) {
            //消息实体
            MessageInfo message = new MessageInfo();

            message.setType("message");
            //业务实体
            message.setEntityNumber("wtte_expushrecord");
            //消息模板
            Object msgTemplate = exPushRecord.get("msgtemplate");
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.msgTemplate:{}",msgTemplate);

            message.setTemplateNumber(exPushRecord.getString("msgtemplate.number"));
            //业务数据id
            message.setBizDataId(exPushRecord.getLong("id"));

            List<Long> userIds = new ArrayList<>(10);

            Object receiver = exPushRecord.get("receiver");
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.receiver:{}",receiver);
            userIds.add(exPushRecord.getLong("receiver.id"));
            message.setUserIds(userIds);
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.message:{}",message);

            // Only manual pushes set a sender; scheduled pushes leave it unset.
            if(isManualPush){
                //设置消息来源
                message.setSenderId(UserServiceHelper.getCurrentUserId());
            }

            message.setTag(ResManager.loadKDString("考勤异常","AbnormalPushService_2","wtc-wtte-business"));


            long msgId = MessageCenterServiceHelper.sendMessage(message);

            exPushRecord.set("msgid", msgId);
        }
        exPushRecordServiceHelper.update(exPushRecords);
    }



    /**
     * Returns the person's current-version attendance file (iscurrentversion true), used for the
     * superior lookup and for plugin date ranges.
     */
    public static DynamicObject getPersonAttFile(Long personId) {
        QFilter filter = new QFilter("attperson", "=", personId);
        filter.and(new QFilter("iscurrentversion","=",true));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        return helper.loadDynamicObject(filter);
    }

    /**
     * 根据消息id获取消息内容，返回值为元组<标题，消息内容>
     */
    public static Tuple<String,String> getMsgDetailContent(long msgId){
        // Reads title and content of a sent message by the id stored in msgid; an unknown id gives
        // two empty strings rather than null.
        HRBaseServiceHelper msgServiceHelper = new HRBaseServiceHelper("wf_msg_message");
        DynamicObject msgDetail = msgServiceHelper.loadDynamicObject(new QFilter("id", "=", msgId));
        if(msgDetail != null){
            return  new Tuple<>(msgDetail.getString("title"), msgDetail.getString("content"));
        }
        else {
            return new Tuple<>("", "");
        }
    }
}
