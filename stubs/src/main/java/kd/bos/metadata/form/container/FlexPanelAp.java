// Host platform stand-in: a flex panel's metadata: the controls' metadata inside it, in order.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    /** The controls inside (live list). */
    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    protected String getType() {
        return "FlexPanel";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
