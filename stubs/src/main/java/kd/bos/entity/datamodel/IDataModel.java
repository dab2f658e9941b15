// Host platform stand-in: a form's data model: the form's data (a DynamicObject) and its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    /** The form's data; includeAll: with the rows of every entry (the stand-in holds them all). */
    DynamicObject getDataEntity(boolean includeAll);

    /** Removes all the rows of an entry. */
    void deleteEntryData(String entryKey);

    /** Writes the model's state (values, change flags) to where the form keeps it between requests. */
    void updateCache();

    DynamicObjectCollection getEntryEntity(String entryKey);

    Object getValue(String key);

    /** A field of an entry row. */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    /** Sets a field of an entry row. */
    void setValue(String key, Object value, int rowIndex);

    /** Creates entry rows holding the setter's values; gives their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    boolean isDataChanged();

    void setDataChanged(boolean dataChanged);
}
