/*
 * Reads attendance item values for one person, either from period totals or from daily records.
 * Each public method puts its required arguments into an insertion-ordered map and passes it to
 * checkAttPersonIdAndAttItemSet, which rejects the first null. The method then builds a scope
 * filter for a period record, a single day or a date range. queryAppointFiledData adds the person
 * and item filters and queries the named entity. Results are maps keyed "attitemid" and "value",
 * and the range method groups them by formatted day.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.mservice.api.IAttRecordService;

/**
 * 每日汇总数据Imp
 *
 */
public class AttRecordServiceImpl  implements IAttRecordService{

    private static final Log log = LogFactory.getLog(AttRecordServiceImpl.class);

    /**
     * Used both as the queried field name and as the key of each output map, so the two must stay
     * equal.
     */
    private final static String ATTITEMID = "attitemid";

    private final static String ATT_ITEM_SET = "attItemSet";

    private final static String ATT_PERSON_ID = "attPersonId";

    private final static String SPECIFY_DATE = "specifyDate";

    /**
     * 查询汇总考勤项目
     * @param attPersonId 考勤人员ID 长整型 必须
     * @param personAttPeriodId 考勤人员期间记录ID 字符串 必须
     * @param attItemSet 考勤项目Set 集合 必须
     *
     * @return 根据条件查询汇总考勤项目
     *
     * 当入参考勤人员ID、期间人员记录ID、或考勤项目Set有一个为空，则抛出异常
     *
     * [
     *   {
     *     "attitemid": "1013",  //考勤项目ID
     *     "value": "25"      //考勤项目记录值
     *   }
     * ]
     * 如果未匹配到考勤项目记录，则返回空List
     */
    @Override
    public List<Map<String, String>>  listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet){

        //参数校验
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);

        // Insertion order sets which null is reported: if personAttPeriodId and attPersonId are
        // both null, the message is "personAttPeriodId is null.".
        checkMap.put("personAttPeriodId", personAttPeriodId);

        checkMap.put(ATT_PERSON_ID, attPersonId);

        checkMap.put(ATT_ITEM_SET, attItemSet);
        //参数校验
        this.checkAttPersonIdAndAttItemSet(checkMap);

        QFilter perPeriodFilter = new QFilter("attperattperiodid", "=", personAttPeriodId);

        // Only period total rows whose ishis field equals "0" are read.
        perPeriodFilter.and(new QFilter("ishis", "=", "0"));

        // Summary values come from wtctd_attperiodtotal, while the detail methods read
        // wtdtd_attrecord.
        return getItemIdAndValue(attPersonId, attItemSet, perPeriodFilter,"wtctd_attperiodtotal");
    }

    /**
     * 查询明细考勤项目
     * @param attPersonId 考勤人员ID 长整型 必须
     * @param specifyDate 指定日期
     * @param attItemSet 考勤项目Set 集合 必须
     * @return 查询明细考勤项目
     *
     * 异常：当入参考勤人员ID、日期、或考勤项目Set有一个为空，则抛出异常
     *
     * [
     *   {
     *     "attitemid": "1013",  //考勤项目ID
     *     "value": "25"          //考勤项目记录值
     *   }
     * ]
     * 如果未匹配到考勤项目记录，则返回空List
     */
    @Override
    public List<Map<String, String>>  listDetailAttItems(Long attPersonId, Date specifyDate, Set<Long> attItemSet){

        //参数校验
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);

        checkMap.put(SPECIFY_DATE, specifyDate);

        checkMap.put(ATT_PERSON_ID, attPersonId);

        checkMap.put(ATT_ITEM_SET, attItemSet);

        this.checkAttPersonIdAndAttItemSet(checkMap);

        //指定日期置0
        specifyDate = WTCDateUtils.getZeroDate(specifyDate);

        // Equality on owndate compares against the value returned by getZeroDate, not the caller's
        // original time of day.
        QFilter dayFilter = new QFilter("owndate", "=", specifyDate);

        return getItemIdAndValue(attPersonId, attItemSet, dayFilter,"wtdtd_attrecord");
    }

    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate, Set<Long> attItemSet) {
        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope inputparams person:{},startdate:{},enddate:{},attItemSet:{}"
                ,attPersonId,startDate,endDate,attItemSet);
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);

        checkMap.put("startdate", startDate);

        checkMap.put("enddate", endDate);

        checkMap.put(ATT_PERSON_ID, attPersonId);

        checkMap.put(ATT_ITEM_SET, attItemSet);

        this.checkAttPersonIdAndAttItemSet(checkMap);

        // This check runs before the dates are normalized. A start at 18:00 and an end at 09:00 on
        // the same day therefore throws, even though both would become the same day.
        if(startDate.after(endDate)){
            throw new RuntimeException("startDate is greater than endDate.");
        }

        //将日期置0
        startDate = WTCDateUtils.getZeroDate(startDate);

        endDate = WTCDateUtils.getZeroDate(endDate);

        QFilter dateScopeFilter = new QFilter("owndate", ">=", startDate);

        dateScopeFilter.and(new QFilter("owndate","<=",endDate));

        // Reads valuestring rather than value, so range results carry the stored text, unlike the
        // other two methods, which read value through getLong.
        String queryFieldStr = "attitemid, valuestring, owndate";

        DynamicObject[] records = queryAppointFiledData(attPersonId,attItemSet,dateScopeFilter,"wtdtd_attrecord",queryFieldStr);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Only days that have records become keys. Days in the range with no records are absent,
        // and because the set comes from toSet, the key order is not guaranteed to be
        // chronological.
        Set<Date> dateSet = Arrays.stream(records).map(record -> record.getDate("owndate")).collect(Collectors.toSet());

        Map<String, List<Map<String, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(dateSet.size());

        // Each day scans the whole record array. For example, 3 days and 30 records means 90
        // comparisons.
        for (Date date : dateSet) {
            List<Map<String, String>> resultList = new ArrayList<>(10);
            for (DynamicObject record : records) {
                if(date.equals(record.getDate("owndate"))){
                    Map<String, String> tempMap = Maps.newLinkedHashMapWithExpectedSize(2);

                    tempMap.put(ATTITEMID, String.valueOf(record.getLong(ATTITEMID)));

                    tempMap.put("value",record.getString("valuestring"));

                    resultList.add(tempMap);
                }
            }
            // Keys are yyyy-MM-dd strings, and each list keeps the order of the records in the
            // query result.
            resultMap.put(sdf.format(date),resultList);
        }
        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope output {}", JSONArray.toJSON(resultMap));
        return resultMap;
    }


    /**
     * Shared by the summary and detail methods. Only the scope filter and entity differ, and both
     * select attitemid and value.
     */
    private List<Map<String, String>> getItemIdAndValue(Long personId, Set<Long> itemSet, QFilter scopeFilter, String entityKey) {
        String queryFieldStr = "attitemid, value";

        DynamicObject[] records = queryAppointFiledData(personId, itemSet, scopeFilter, entityKey,queryFieldStr);

        return assemblyResults(records);
    }

    /**
     * 组装查询出来的数据
     * @param records 查询出的考勤记录
     * @return 考勤项目ID与记录值列表
     */
    private List<Map<String, String>> assemblyResults(DynamicObject[] records) {

        // One map per record, so an empty query result gives an empty list.
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(records.length);

        for (DynamicObject record : records) {
            Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
            resultMap.put(ATTITEMID, String.valueOf( record.getLong(ATTITEMID)));
            // value is read with getLong and then turned to text, so the output carries that long
            // form, for example "25".
            resultMap.put("value", String.valueOf( record.getLong("value")));
            resultList.add(resultMap);
        }
        return resultList;
    }

   /**
    * The person, scope and item filters are passed together as the query conditions. The person is
    * matched on personid.id, and the items with "in" against the given set.
    */
   private DynamicObject[] queryAppointFiledData(Long personId, Set<Long> itemSet, QFilter scopeFilter,
                                                 String entityKey,String queryFieldStr) {

        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityKey);

       QFilter personFilter = new QFilter("personid.id", "=", personId);

       QFilter itemFilter = new QFilter(ATTITEMID, "in", itemSet);

       return helper.queryOriginalArray(queryFieldStr, new QFilter[]{personFilter,scopeFilter,itemFilter});

    }

    /**
     * 校验查询接口参数
     * @param checkInputParamMap 参数名与参数值
     */
    private void  checkAttPersonIdAndAttItemSet(Map<String, Object> checkInputParamMap){
        // Only null values are rejected, so an empty item set passes this check.
        for (Map.Entry<String, Object> mapEntry : checkInputParamMap.entrySet()) {
            if(mapEntry.getValue() == null){
                throw new RuntimeException(mapEntry.getKey()+ " is null.");
            }
        }
    }
}
