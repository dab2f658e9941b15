/*
 * Checks the display-scheme edit forms. Each test reloads the data and fills the display entry
 * with five rows, a to e. Frozen rows have to stay a leading block: ticking freeze on a row
 * freezes every row above it, clearing it unfreezes every row below it, and moving a row into or
 * out of the block follows the same rule. Closing asks about edits only when something other than
 * a field value changed. A display name that repeats a field name or another display name gets a
 * tip.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** The display scheme forms (the period one for moves): frozen columns stay a leading block; a display name that repeats gets a tip. */
class DisplaySchemeEditTest {

    /**
     * Set again by each open, so every test works on the form it last opened.
     */
    private IFormView view;

    @BeforeEach
    void open() throws Exception {
        // By default the tests open the daily-detail scheme; the freeze test opens the period
        // scheme over it.
        open("wtte_dailydetscheme");
    }

    /**
     * Resets the store and opens the form, then adds rows a to e with field names and display
     * names d1 to d5 in one batch.
     */
    private void open(String formId) throws Exception {
        Store.reset("/persumscheme-data.json");
        RequestContext.set(7L, 1L);
        view = FormHost.open(formId);
        TableValueSetter setter = new TableValueSetter();
        setter.addField("fieldvalue");
        setter.addField("fieldname");
        setter.addField("displayname");
        for (String[] row : new String[][]{{"a", "日期", "d1"}, {"b", "姓名", "d2"}, {"c", "工号", "d3"}, {"d", "部门", "d4"}, {"e", "班次", "d5"}}) {
            setter.addRow((Object[]) row);
        }
        view.getModel().batchCreateNewEntryRow("displayentryentity", setter);
    }

    /**
     * Joins the field values in row order and marks frozen rows with "*", so "a*,b,c" means only a
     * is frozen.
     */
    private String rows() {
        IDataModel model = view.getModel();
        return model.getEntryEntity("displayentryentity").stream()
                .map(row -> row.getString("fieldvalue") + (row.getBoolean("freeze") ? "*" : "")).collect(Collectors.joining(","));
    }

    /**
     * Selects the row in the grid, then clicks the advanced toolbar item, so the item acts on that
     * row.
     */
    private void onSelected(String item, int row) {
        ((EntryGrid) view.getControl("displayentryentity")).selectRows(row);
        FormHost.of(view).itemClick("advcontoolbarap", item);
    }

    @Test
    void frozenRowsStayALeadingBlockWhenTickedMovedOrDeleted() throws Exception {
        open("wtte_persumscheme");
        // Ticking freeze on row 2 (c) also freezes a and b, which gives a*,b*,c*.
        view.getModel().setValue("freeze", true, 2);
        assertEquals("a*,b*,c*,d,e", rows());
        // Moving d up from row 3 puts it inside the block, so it becomes frozen.
        onSelected("moveentryup", 3);
        assertEquals("a*,b*,d*,c*,e", rows());
        // Moving row 3 (c) down past unfrozen e takes it out of the block, so it is unfrozen.
        onSelected("moveentrydown", 3);
        assertEquals("a*,b*,d*,e,c", rows());
        onSelected("deleteentry", 0);
        // After a is deleted, freezing row 3 (c) freezes b, d and e above it as well.
        view.getModel().setValue("freeze", true, 3);
        assertEquals("b*,d*,e*,c*", rows());
        // Clearing freeze on row 1 (d) also clears e and c below it, which leaves only b frozen.
        view.getModel().setValue("freeze", false, 1);
        assertEquals("b*,d,e,c", rows());
    }

    @Test
    void closingDoesNotAskAboutChangedFieldValuesButDoesAboutOtherChanges() throws Exception {
        // A change to fieldvalue alone does not count as an edit when closing, so the form closes
        // without asking.
        view.getModel().setValue("fieldvalue", "f", 0);
        FormHost.of(view).userClose();
        assertTrue(((FormView) view).isClosed());

        open();
        // Changing fieldname does count, so closing shows one message box and the form stays open.
        view.getModel().setValue("fieldname", "考勤日期", 0);
        FormHost.of(view).userClose();
        assertFalse(((FormView) view).isClosed());
        assertEquals(1, ((FormView) view).getMessageBoxes().size());
    }

    @Test
    void aDisplayNameEqualToAFieldNameOrAnotherDisplayNameGetsATip() {
        // "部门" is row 3's field name, so it clashes and gets a tip.
        view.getModel().setValue("displayname", "部门", 0);
        // The leading space is trimmed, so " d3" clashes with row 2's d3 and the tip shows "d3".
        view.getModel().setValue("displayname", " d3", 1);
        // "考勤日期" matches no name, so it adds no tip and only two tips are expected.
        view.getModel().setValue("displayname", "考勤日期", 2);
        assertEquals(List.of("“显示名称”值“部门”已存在或与“字段名称”值重复，请输入其他值。", "“显示名称”值“d3”已存在或与“字段名称”值重复，请输入其他值。"),
                ((FormView) view).getTipNotifications());

        // A name saved in another language only is edited in this one: the new name is still checked.
        FormHost.of(view).fire("propertyChanged", new PropertyChangedArgs(new DynamicProperty("displayname"),
                new ChangeData(view.getModel().getDataEntity(), 3, text("en_US", "Dept"), text("zh_CN", "工号"))));
        assertEquals("“显示名称”值“工号”已存在或与“字段名称”值重复，请输入其他值。", ((FormView) view).getTipNotifications().get(2));
    }

    /**
     * Builds a one-entry multilingual value: one localeid and displayname pair, used as the old or
     * new value of a change.
     */
    private static LocaleDynamicObjectCollection text(String locale, String name) {
        DynamicObject text = new DynamicObject(new DynamicObjectType("displayname"));
        text.set("localeid", locale);
        text.set("displayname", name);
        LocaleDynamicObjectCollection texts = new LocaleDynamicObjectCollection();
        texts.add(text);
        return texts;
    }
}
