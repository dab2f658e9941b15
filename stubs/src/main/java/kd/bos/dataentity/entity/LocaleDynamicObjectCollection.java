// Host platform stand-in: a multi-language field's texts as rows, one a language ("localeid" and the field's text).
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    public LocaleDynamicObjectCollection() {
    }
}
