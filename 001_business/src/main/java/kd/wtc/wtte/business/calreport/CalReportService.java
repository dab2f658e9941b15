/*
 * Reads the labelinfo_tag text of one wtte_calreportex record found by its id.
 */
package kd.wtc.wtte.business.calreport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.constants.CalReportConstants;

public class CalReportService implements CalReportConstants {

    public static String queryLabelOne(Long fid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_calreportex");
        QFilter qFilter = new QFilter("id", "=", fid);
        DynamicObject dynamicObject = serviceHelper.queryOne("id ,labelinfo_tag ,labelinfo", new QFilter[]{qFilter});
        // Only labelinfo_tag is read from the selected columns. A missing row yields an empty
        // string rather than null, so callers need no null check.
        return null == dynamicObject ? "" : dynamicObject.getString("labelinfo_tag");
    }
}
