// Host platform stand-in: the event of a click on a link cell of a bill list: also the row clicked, by its primary key.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, DynamicObject rowData, ListSelectedRow currentRow) {
        super(source, fieldName, rowIndex, rowData);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
