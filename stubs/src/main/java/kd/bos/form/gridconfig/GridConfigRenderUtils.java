// Host platform stand-in: a grid's default columns, from the form's layout (its entry's fields, in order).
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IFormView;
import kd.bos.host.Metadata;

public class GridConfigRenderUtils {

    /** One shown column per field of the entry (gridKey) of the form's entity, in the layout's order. */
    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String gridKey) {
        DynamicObjectType entryType = Metadata.entryType(Metadata.type(formId), gridKey);
        List<GridConfigurationRow> rows = new ArrayList<>();
        for (IDataEntityProperty property : entryType.getProperties()) {
            String caption = property instanceof DynamicProperty ? ((DynamicProperty) property).getDisplayName().getLocaleValue() : property.getName();
            rows.add(new GridConfigurationRow(property.getName(), caption, rows.size()));
        }
        return rows;
    }
}
