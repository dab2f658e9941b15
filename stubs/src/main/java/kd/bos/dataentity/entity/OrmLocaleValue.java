// Host platform stand-in: a multi-language field's value as the store holds it.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    /** The text of the default language. */
    public String getDefaultItem() {
        return getLocaleValue();
    }
}
