// Host platform stand-in: a date field's control.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {

    public DateEdit(String key) {
        super(key);
    }
}
