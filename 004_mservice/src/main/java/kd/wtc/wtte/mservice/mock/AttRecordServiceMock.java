/*
 * Answers the attendance-record service interface with fixed data and ignores every argument. Each
 * call returns one row that pairs a fixed item id with the value "1". The date-scope query puts
 * that same row list into a map under one fixed date key. Each call builds new collections, so a
 * caller that changes one result does not affect later calls.
 */
package kd.wtc.wtte.mservice.mock;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtte.mservice.api.IAttRecordService;

public class AttRecordServiceMock implements IAttRecordService {

    @Override
    public List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId,
        Set<Long> attItemSet) {
        return getMaps();
    }

    @Override
    public List<Map<String, String>> listDetailAttItems(Long attPersonId, Date specifyDate,
        Set<Long> attItemSet) {
        return getMaps();
    }

    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId,
        Date startDate, Date endDate, Set<Long> attItemSet) {
        List<Map<String, String>> resultList = getMaps();
        Map<String, List<Map<String, String>>> resultMap = Maps.newHashMapWithExpectedSize(1);
        // The key stays the same whatever the start and end dates are, so even an empty or
        // reversed range still gives one entry.
        resultMap.put("2022-01-01", resultList);
        return resultMap;
    }

    /**
     * Expected sizes of 1 and 2 match the one row and its two keys.
     */
    private List<Map<String, String>> getMaps() {
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(1);
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
        resultMap.put("attitemid", "1438449118908253184");
        resultMap.put("value", "1");
        resultList.add(resultMap);
        return resultList;
    }
}
