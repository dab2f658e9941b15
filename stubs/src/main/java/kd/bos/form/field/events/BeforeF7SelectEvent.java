// Host platform stand-in: the event before a basedata field opens its selection list; cancelling it keeps the list shut.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private final String sourceMethod;
    private final Object originalValue;
    private final FormShowParameter formShowParameter;
    private boolean cancel;
    private IDataEntityProperty property;
    private int row;
    private final List<QFilter> customQFilters = new ArrayList<>();

    /** sourceMethod: what opens the list ("click", ...); originalValue: the field's value before. */
    public BeforeF7SelectEvent(Object source, String sourceMethod, Object originalValue, FormShowParameter formShowParameter) {
        super(source);
        this.sourceMethod = sourceMethod;
        this.originalValue = originalValue;
        this.formShowParameter = formShowParameter;
    }

    /** The same, for the field of that property. */
    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, String sourceMethod, Object originalValue, FormShowParameter formShowParameter) {
        this(source, sourceMethod, originalValue, formShowParameter);
        this.property = property;
    }

    /** The same, for the field of that property in that row of its entry. */
    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, String sourceMethod, Object originalValue,
            FormShowParameter formShowParameter) {
        this(source, property, sourceMethod, originalValue, formShowParameter);
        this.row = row;
    }

    /** The field's property. */
    public IDataEntityProperty getProperty() {
        return property;
    }

    /** The index of the entry row whose field opens the list (0 for a field of the form's data). */
    public int getRow() {
        return row;
    }

    /** Adds a filter to the list that the field opens. */
    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** The filters added, which the host applies to the list it opens. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    /** The list that the field opens. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
