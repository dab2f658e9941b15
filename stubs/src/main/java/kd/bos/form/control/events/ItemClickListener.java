// Host platform stand-in: who hears clicks on a toolbar's items: beforeItemClick first (it may cancel), then itemClick.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    void itemClick(ItemClickEvent evt);
}
