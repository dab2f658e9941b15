package kd.wtc.wtte.mservice.api;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * wtte info service.
 */
public interface IwtteInfoService extends IWtteInfoAttFileService {
    /**
     * Query and sum the values of an attendance item within a date scope
     *
     * @param startDate the startDate
     * @param endDate   the endDate
     * @param personId  the person bo id for query.
     * @param attItemId the attitem id for cumulate
     * @return the map of summed values
     */
    Map<String, BigDecimal> querySumAttitemVal(Date startDate, Date endDate, Long personId, Long attItemId);

    /**
     * Query and sum the values of an attendance item within a date scope, by any field that holds a long value
     *
     * @param startDate the startDate
     * @param endDate   the endDate
     * @param value     the value of the field named by sign
     * @param attitemId the attitem id for cumulate
     * @param sign      the field name to match the value on
     * @return the map of summed values
     */
    Map<String, BigDecimal> querySumAttitemValeByLongValueSign(Date startDate, Date endDate, Long value, Long attitemId, String sign);

    /**
     * Determine if storage is enabled
     *
     * @return flag--true-enabled; false-disabled
     */
    boolean existStorage();
}
