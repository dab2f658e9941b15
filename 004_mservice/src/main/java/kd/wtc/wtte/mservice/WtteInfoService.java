/*
 * Service facade over the AccountInfoImpl singleton for account info queries and updates keyed by
 * lists of fileBoId values, plus one method that sums daily attendance values directly. Most
 * methods pass their arguments straight to the singleton. initWtteInfoByFileBoId builds records
 * and saves them only when some were built. querySumAttitemVal calls
 * querySumAttitemValeByLongValueSign with the field fixed to "personid", which loads matching
 * wtdtd_attrecord rows and totals two decimal fields.
 */
package kd.wtc.wtte.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.common.utils.WtteCollectionUtils;
import kd.wtc.wtte.mservice.api.IwtteInfoService;

public class WtteInfoService implements IwtteInfoService {

    private static final Log logger = LogFactory.getLog(WtteInfoService.class);
    /**
     * Fetched once when the class loads and shared by every instance.
     */
    private final static AccountInfoImpl ACCOUNTINFOIMP = AccountInfoImpl.getInstance();

    @Override
    public Map<Long, Map<String, Object>> queryAllWtteInfoByFileBoId(List<Long> fileBoId) {
        logger.info("queryAllWtteInfoByPersonId, parameter:{}, parameterType:{}", fileBoId.size(), fileBoId.getClass());
        // The delegate receives a new list, filled only when the input has elements, so an empty
        // input reaches it as an empty list.
        List<Long> list = new ArrayList<>();
        if (WtteCollectionUtils.isNotEmpty(fileBoId)) {
            list.addAll(fileBoId);
        }
        return ACCOUNTINFOIMP.queryAllWtteInfoByFileBoId(list);
    }

    @Override
    public boolean initWtteInfoByFileBoId(List<Long> fileBoId) {
        logger.info("initWtteInfoByFileBoId, parameter:{}, parameterType:{}", fileBoId.size(), fileBoId.getClass());
        List<DynamicObject> list = ACCOUNTINFOIMP.initWtteInfoFileBoId(fileBoId);
        // Nothing is saved when init builds no records. The method then returns false, and it
        // returns true after a save.
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        ACCOUNTINFOIMP.saveWtteInfo(list);
        return true;
    }

    @Override
    public boolean updateUnFrozenScopeByFileBoId(List<Long> fileBoIds, Long attPeriod, Date startDate, Date endDate) {
        ACCOUNTINFOIMP.updateUnFrozenScopeByFileBoId(fileBoIds, attPeriod, startDate, endDate);
        // The result is true whenever the delegate returns; a failure shows only as an exception
        // from the delegate.
        return  true;
    }

    @Override
    public Map<Long, Map<Date, Date>> queryFrozenScopeByFileBoIds(List<Long> fileBoIds) {
        return ACCOUNTINFOIMP.queryFrozenScopeByFileBoId(fileBoIds);
    }

    @Override
    public void updateAccounttoBatchByFileBoId(List<Map<Long, Date>>  mapList) {
        ACCOUNTINFOIMP.updateAccounttoByFileBoId(mapList);
    }

    @Override
    public Map<Long, Date> queryLockToByFileBoIds(List<Long> fileBoIds) {
        return ACCOUNTINFOIMP.queryLockToByFileBoId(fileBoIds);
    }

    @Override
    public Map<Long, Date> queryStorageToByFileBoId(List<Long> fileBoIds) {
        return ACCOUNTINFOIMP.queryStorageToByFileBoId(fileBoIds);
    }

    @Override
    public Map<String, BigDecimal> querySumAttitemVal(Date startDate, Date endDate, Long personId, Long attitemId) {
        return querySumAttitemValeByLongValueSign(startDate,endDate,personId,attitemId,"personid");
    }

    public  boolean existStorage(){
        return ACCOUNTINFOIMP.existStorage();
    }

    @Override
    public Map<String, BigDecimal> querySumAttitemValeByLongValueSign(Date startDate, Date endDate, Long value, Long attitemId, String sign) {
        Map<String, BigDecimal> result = new HashMap<>(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecord");
        QFilter[] qFilters = new QFilter[]{
                new QFilter(sign, "=", value),
                new QFilter("attitemid", "=", attitemId),
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
        };

        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(qFilters);
        // Both totals start at zero, so when no rows match, each sum stays 0.
        BigDecimal sumDay = new BigDecimal(0);
        BigDecimal sumSecond = new BigDecimal(0);
        for (DynamicObject dynamicObject : dynamicObjects) {
            BigDecimal valueDay = dynamicObject.getBigDecimal("value");
            sumDay = sumDay.add(valueDay);
            BigDecimal valueSecond = dynamicObject.getBigDecimal("valuesecond");
            sumSecond = sumSecond.add(valueSecond);
        }
        // sumDay totals the value field and sumSecond totals valuesecond. For example, rows with
        // value 1 and 0.5 and valuesecond 28800 and 14400 give sumDay 1.5 and sumSecond 43200.
        result.put("sumDay", sumDay);
        result.put("sumSecond", sumSecond);
        return result;
    }
}
