// Host platform stand-in: a text in several languages (language -> text).
package kd.bos.dataentity.entity;

public interface ILocaleString {

    /** How many languages it holds a text for. */
    int size();

    /** The text of the current language. */
    String getLocaleValue();
}
