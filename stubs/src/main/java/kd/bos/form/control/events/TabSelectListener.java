// Host platform stand-in: who hears a tab page being selected.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent tabSelectEvent);
}
