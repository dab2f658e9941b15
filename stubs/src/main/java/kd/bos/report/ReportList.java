// Host platform stand-in: a report form's list control: the rows it shows (its model) and who hears clicks on its links and rows.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final ReportListModel reportModel = new ReportListModel();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The listeners that the host calls on a link click, in the order added. */
    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    /** The listeners that the host calls on a row click, in the order added. */
    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }
}
