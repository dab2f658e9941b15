package kd.wtc.wtte.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AttRecord matter service
 */
public interface IAttRecordService {
    /**
     * 基础属性键-项目id
     */
    String STR_ATTITEMID = "attitemid";
    /**
     * 基础属性键-值
     */
    String STR_VALUE = "value";
    /**
     * 基础属性键-字符串
     */
    String STR_VALUESTRING = "valuestring";

    /**
     * According to the person attendance file id and month,
     * query the corresponding attendance summary aggregate list under the person,
     * that is, the sum of all sub projects
     *
     * @param attFileId The personnel’s attendance file ID
     * @param month     年月格式 yyyyMM
     * @param attItemIds the attitem id for query, can not null.
     * @return the result List of map<String, String>:{<attitemid,1,>}
     */
    List<Map<String, String>> listSummaryAttItems(Long attFileId, String month, Set<Long> attItemIds);


    /**
     * According to the person attendance file id and date, list the corresponding details of each attendance item
     *
     * @param attFileId  The personnel’s attendance file ID
     * @param specifyDate the date for query
     * @param attItemIds the attitem id for query
     * @return the List of map, list key : attitemid, value:{attitemid, item value, item string}
     */
    List<Map<String, String>> listDetailAttItems(Long attFileId, Date specifyDate, Set<Long> attItemIds);

    /**
     * According to the person attendance file id and date scope, list the corresponding details of each attendance
     * item.
     *
     * @param attFileId  The personnel’s attendance file ID
     * @param startDate  the date form
     * @param endDate    the date to
     * @param attItemIds the attitem id for query.
     * @return the Map keyed by date,
     * key {date:{attitemid, item value, item string}}
     */
    Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attFileId,
                                                                         Date startDate,
                                                                         Date endDate,
                                                                         Set<Long> attItemIds);
}
