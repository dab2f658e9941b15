// Host platform stand-in: what the client holds of a view: each control's state (e.g. a report list's selected rows, "selRows").
package kd.bos.form;

public interface IClientViewProxy {

    /** The state the client holds for a control, or null. */
    Object getViewState(String key);
}
