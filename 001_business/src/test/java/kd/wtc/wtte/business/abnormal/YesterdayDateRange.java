package kd.wtc.wtte.business.abnormal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;

/** A date-range plug-in as the outside module hands one in: yesterday, for a person with an attendance file. */
public class YesterdayDateRange implements IAbnormalPushDateRange {

    @Override
    public List<String> getDateRange(DynamicObject attFile, DynamicObject rule) {
        List<String> days = new ArrayList<>();
        if (attFile != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            days.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }
        return days;
    }
}
