// Host platform stand-in: who hears clicks on a control: beforeClick first (it may cancel), then click.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void beforeClick(BeforeClickEvent evt) {
    }

    void click(EventObject evt);
}
