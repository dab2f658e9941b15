// Replacement of the outside module kd.hr.hbp: one column of an exported sheet (its key and caption).
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private final String columnId;
    final String caption;

    public HRExportHeadObject(String columnId, String caption) {
        this.columnId = columnId;
        this.caption = caption;
    }

    public String getColumnId() {
        return columnId;
    }
}
