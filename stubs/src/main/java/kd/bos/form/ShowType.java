// Host platform stand-in: how a form is opened.
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage,
    InContainer
}
