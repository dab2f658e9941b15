// Host platform stand-in: who hears a click on a row of a grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
