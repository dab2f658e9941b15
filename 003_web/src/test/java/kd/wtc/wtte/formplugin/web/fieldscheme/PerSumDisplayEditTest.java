package kd.wtc.wtte.formplugin.web.fieldscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** The period-summary display scheme's form: item rows, default sort rows, and the two field pickers. */
class PerSumDisplayEditTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/persumscheme-data.json");
        RequestContext.set(7L, 1L);
    }

    private static String rows(IFormView view, String entry, String... fields) {
        return view.getModel().getEntryEntity(entry).stream()
                .map(row -> java.util.Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|"))).collect(Collectors.joining(","));
    }

    /** The picker opened last returns its chosen fields (rows of the entry's own field keys) and closes. */
    private static void pick(IFormView view, String formId, Object[]... fields) {
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        FormShowParameter picker = shown.get(shown.size() - 1);
        assertEquals(formId, picker.getFormId());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        List<DynamicObject> chosen = new java.util.ArrayList<>();
        for (Object[] field : fields) {
            DynamicObject row = new DynamicObject(new DynamicObjectType("field"));
            for (int i = 0; i < field.length; i += 2) {
                row.set((String) field[i], field[i + 1]);
            }
            chosen.add(row);
        }
        IFormView child = view.getView(picker.getPageId());
        child.returnDataToParent(Map.of("displaydata", chosen));
        child.close();
    }

    @Test
    void itemRowsShowNameAndNumberNewSchemesGetDefaultSortsAndPickedFieldsBecomeRows() {
        assertEquals("姓名|11,部门|13", rows(FormHost.open("wtte_persumscheme"), "sortentryentity", "sortname", "sortvalue"));

        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtte_persumscheme");
        parameter.setPkId(500L);
        IFormView view = FormHost.open(parameter);
        assertEquals("601|出勤天数/A001|true,owndate|考勤日期|true", rows(view, "displayentryentity", "fieldvalue", "fieldname", "freeze"));
        assertEquals("姓名|11", rows(view, "sortentryentity", "sortname", "sortvalue"));

        FormHost.of(view).itemClick("advcontoolbarap", "displayadd");
        pick(view, "wtte_adddisplayfield", new Object[]{"fieldvalue", "owndate", "fieldname", "考勤日期"},
                new Object[]{"fieldvalue", "602", "fieldname", "迟到次数/A002", "fieldsource", "考勤项目"});
        assertEquals("601|false,owndate|false,602|false", rows(view, "displayentryentity", "fieldvalue", "freeze"));

        FormHost.of(view).itemClick("advcontoolbarap1", "sortadd");
        pick(view, "wtte_addsortfield", new Object[]{"sortvalue", "12", "sortname", "工号"}, new Object[]{"sortvalue", "11", "sortname", "姓名"});
        assertEquals("姓名|11,工号|12", rows(view, "sortentryentity", "sortname", "sortvalue"));
    }
}
