// Host platform stand-in: the view of a list form.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    /** The rows the user selected in the list. */
    ListSelectedRowCollection getSelectedRows();

    /** The primary key of the row that has the focus, or null. */
    Object getFocusRowPkId();

    /** Queries the list's rows again. */
    void refresh();
}
