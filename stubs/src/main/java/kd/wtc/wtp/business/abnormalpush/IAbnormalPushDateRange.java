// Replacement of the outside module kd.wtc.wtp: a plug-in that gives the days an abnormal-attendance push rule covers.
package kd.wtc.wtp.business.abnormalpush;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAbnormalPushDateRange {

    /** The days ("yyyy-MM-dd") that the rule covers for the person of the attendance file. */
    List<String> getDateRange(DynamicObject attFile, DynamicObject rule);
}
