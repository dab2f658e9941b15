// Host platform stand-in: a list control: the rows the user selected, the row with the focus, how many times it was queried again.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private int refreshes;

    public BillList(String key) {
        super(key);
    }

    /** The rows selected (the user selects them through the host). */
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects the rows of those primary keys, the last one getting the focus (the host calls it). */
    public void selectRows(Object... primaryKeyValues) {
        selectedRows.clear();
        for (Object pk : primaryKeyValues) {
            selectedRows.add(new ListSelectedRow(pk));
            focusRowPkId = pk;
        }
    }

    /** The user clicks in a row (a hyperlink of it): the row of that primary key gets the focus (the host calls it). */
    public void focus(Object primaryKeyValue) {
        focusRowPkId = primaryKeyValue;
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** Queries the rows again: the selection is dropped. */
    public void refresh() {
        selectedRows.clear();
        focusRowPkId = null;
        refreshes++;
    }

    /** How many times the list was queried again. */
    public int getRefreshes() {
        return refreshes;
    }
}
