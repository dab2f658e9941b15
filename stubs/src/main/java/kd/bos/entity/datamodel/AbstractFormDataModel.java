// Host platform stand-in: a form's data model over one DynamicObject; values set outside beginInit/endInit mark it changed.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private boolean dataChanged;
    private boolean initializing;
    private ValueListener valueListener;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeAll) {
        return dataEntity;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed();
    }

    /** The stand-in's model keeps its state in memory, where the next request reads it: nothing is left to write. */
    @Override
    public void updateCache() {
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String key) {
        Object value = dataEntity.get(key);
        // New data has id 0 until it is saved, as the host's.
        return value == null && "id".equals(key) ? (Object) 0L : value;
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return getEntryEntity(entryOf(key)).get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object oldValue = dataEntity.get(key);
        dataEntity.set(key, value);
        changed();
        bizChanged(dataEntity, key);
        notify(key, oldValue, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = getEntryEntity(entryOf(key)).get(rowIndex);
        Object oldValue = row.get(key);
        if (value instanceof String && row.getDataEntityType() != null
                && row.getDataEntityType().getProperty(key) instanceof kd.bos.entity.property.BooleanProp) {
            // A check box holds a Boolean, as the host's does: "1" / "true" tick it.
            value = "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        row.set(key, value);
        changed();
        bizChanged(row, key);
        // As the host: a basedata field's new value is heard as its row; a value set again unchanged is not heard.
        Object stored = row.get(key);
        if (!(oldValue instanceof DynamicObject && kd.bos.host.Values.same(oldValue, stored))) {
            notify(key, oldValue, stored instanceof DynamicObject ? stored : value, rowIndex);
        }
    }

    /** The host hears each value set outside beginInit/endInit (it fires propertyChanged). */
    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    private void notify(String key, Object oldValue, Object newValue, int rowIndex) {
        if (valueListener != null && !initializing) {
            valueListener.changed(key, oldValue, newValue, rowIndex);
        }
    }

    /** Who hears a value set: the field, its old and new value, the entry row (0 for a header field). */
    public interface ValueListener {

        void changed(String key, Object oldValue, Object newValue, int rowIndex);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                rows.remove(sorted[i]);
            }
        }
        changed();
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** From here to endInit, values are set as the form's first data: the model does not count them as changes. */
    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    /** Appends one entry row per row of the setter, with its values; gives the new rows' indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        List<Map<String, Object>> values = valueSetter.getRows();
        int[] indexes = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            DynamicObject row = rows.addNew();
            values.get(i).forEach(row::set);
            indexes[i] = rows.size() - 1;
        }
        changed();
        return indexes;
    }

    /** A value set outside beginInit/endInit marks its field of the row as changed by the user. */
    private void bizChanged(DynamicObject row, String key) {
        IDataEntityProperty property = row.getDataEntityType() == null ? null : row.getDataEntityType().getProperty(key);
        if (property != null && !initializing) {
            row.getDataEntityState().setBizChanged(property.getOrdinal(), true);
        }
    }

    private void changed() {
        if (!initializing) {
            dataChanged = true;
        }
    }

    /** The entry that holds a field: the one whose metadata names it, else the one entry the data has. */
    private String entryOf(String key) {
        Set<String> entries = new LinkedHashSet<>();
        DynamicObjectType type = dataEntity.getDataEntityType();
        if (type != null) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    if (((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                        return property.getName();
                    }
                    entries.add(property.getName());
                }
            }
        }
        dataEntity.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                entries.add(name);
            }
        });
        if (entries.size() != 1) {
            throw new IllegalArgumentException("no one entry holds the field " + key);
        }
        return entries.iterator().next();
    }
}
