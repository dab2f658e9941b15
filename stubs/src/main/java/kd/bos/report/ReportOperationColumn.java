// Host platform stand-in: a report's operation column, its operation links.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.form.operatecol.OperationColItem;

public class ReportOperationColumn extends AbstractReportColumn {

    private List<OperationColItem> operationColItems = new ArrayList<>();

    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }

    public void setOperationColItems(List<OperationColItem> operationColItems) {
        this.operationColItems = operationColItems;
    }
}
