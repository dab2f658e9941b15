// Host platform stand-in: the kind of a message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
