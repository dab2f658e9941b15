/*
 * Finds the ids of one attendance person's wtte_countmsgrecord rows whose assigndate falls within
 * a closed date range, ordered from earliest to latest assigndate.
 */
package kd.wtc.wtte.business.countmsg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CountMsgRecordService {

    public static List<Long> queryCountMsgRecordId(long attPersonId, Date startDate, Date endDate){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_countmsgrecord");
        QFilter idQFilter = new QFilter("attperson", "=", attPersonId);
        // Both bounds are inclusive, so a record dated exactly on startDate or endDate is kept.
        QFilter minDateQFilter = new QFilter("assigndate",">=",startDate);
        QFilter maxDateQFilter = new QFilter("assigndate","<=",endDate);
        DynamicObject[] records = helper.query("id,assigndate", new QFilter[]{idQFilter, minDateQFilter, maxDateQFilter});
        // Sorting happens in memory after the query. Rows with equal dates keep the query's order,
        // because sorting an ordered stream is stable.
        return Arrays.stream(records).sorted((record1, record2) -> {
            Date date1 = record1.getDate("assigndate");
            Date date2 = record2.getDate("assigndate");
            return date1.compareTo(date2);
        }).map(record -> record.getLong("id")).collect(Collectors.toList());

    }

}
