// Host platform stand-in: how the user closed a message box: a button, or a link of its text (CUSTOM).
package kd.bos.form;

public enum MessageBoxResult {
    OK(1),
    Cancel(2),
    Yes(6),
    No(7),
    CUSTOM(8);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
