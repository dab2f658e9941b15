package kd.wtc.wtte.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * wtte info service
 */
public interface IWtteInfoAttFileService {

    /**
     * Query all the corresponding wtte information by attendance file ids
     *
     * @param fileBoIds Attendance file ids
     * @return map of wtte information, keyed by attendance file id
     */
    Map<Long, Map<String,Object>> queryAllWtteInfoByFileBoId(List<Long> fileBoIds);


    /**
     * initialize wtte information table
     * @param fileBoIds attendance file ids
     * @return init result, true-success; false-failed.
     */
    boolean initWtteInfoByFileBoId(List<Long> fileBoIds);

    /**
     * According to the attendance file id, modify the period of unfrozen
     *
     * @param fileBoIds   attendance file ids
     * @param minUnFreeze The minimum time segment to be unfrozen
     * @param maxUnFreeze  The maximum time segment to be unfrozen
     * @param usePersonId the userId
     * @return 操作是否成功
     */
    boolean updateUnFrozenScopeByFileBoId(List<Long> fileBoIds,
                                          Long usePersonId,
                                          Date minUnFreeze,
                                          Date maxUnFreeze);

    /**
     *  According to the frozen locking time, batch modify the calculation period
     *
     * @param fileBatchList file id batch
     */
    void updateAccounttoBatchByFileBoId( List<Map<Long, Date>> fileBatchList);

    /**
     * According to the person batch query frozen calculation time scope
     *
     * @param fileBoIds attendance file ids
     * @return Batch actor ID to freeze the calculation period. key is employee id, value is Map,
     * Map: [key[startDate,endDate]]
     */
    Map<Long, Map<Date,Date>> queryFrozenScopeByFileBoIds(List<Long> fileBoIds);

    /**
     * Query the latest locked day based on the batch filing ID
     *
     * @param fileBoIds attendance file ids
     * @return
     * |key            | value |
     * |-|-|
     * |the employee ID|locking date |
     */
    Map<Long, Date> queryLockToByFileBoIds(List<Long> fileBoIds);

    /**
     * Batch query information storage end by person
     *
     * @param fileBoIds attendance file ids
     * @return Map K: Personnel BOid, V: information storage end date
     */
    Map<Long, Date> queryStorageToByFileBoId(List<Long> fileBoIds);

}
