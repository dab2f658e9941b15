// Host platform stand-in: the buttons a message box offers.
package kd.bos.form;

public enum MessageBoxOptions {
    OK,
    OKCancel,
    YesNo
}
