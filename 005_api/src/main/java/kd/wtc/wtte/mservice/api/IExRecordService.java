package kd.wtc.wtte.mservice.api;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * Ex record service
 */
public interface IExRecordService {

    /**
     * According to the person id and month, obtain all the exception calendar dates of this person for the specified month
     *
     * @param personId       The personnel’s ID
     * @param month          年月格式
     * @param yearMonthStyle Year month format
     * @return the ex date list
     */
    List<String> getExDateByPersonMonth(Long personId, String month, String yearMonthStyle) throws ParseException;

    /**
     * According to the person id and date, obtain the abnormal information of this person on the specified date
     *
     * @param personId  The personnel’s ID
     * @param day       specified date
     * @param dayStyle  date format of {@code day}
     * @return the ex row maps
     */
    List<Map<String, String>> getExInfoByPersonDay(Long personId, String day, String dayStyle);
}
