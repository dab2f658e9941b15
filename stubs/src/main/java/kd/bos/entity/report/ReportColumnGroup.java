// Host platform stand-in: a group of report columns under one header.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {

    private final List<AbstractReportColumn> children = new ArrayList<>();

    /** The columns of the group, in order (live list). */
    public List<AbstractReportColumn> getChildren() {
        return children;
    }
}
