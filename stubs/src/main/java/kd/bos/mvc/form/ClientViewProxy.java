// Host platform stand-in: the client's side of a view: the state of each control, as the client (the host) sets it.
package kd.bos.mvc.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {

    private final Map<String, Object> viewStates = new ConcurrentHashMap<>();

    @Override
    public Object getViewState(String key) {
        return viewStates.get(key);
    }

    /** The client reports a control's state (e.g. {"selRows": [2, 3]} for a report list). */
    public void setViewState(String key, Object state) {
        viewStates.put(key, state);
    }
}
