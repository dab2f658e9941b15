/*
 * Saves display schemes through the form host and reads back either the stored rows or every error
 * message in the OperationResult. addRows fills an entry in one batch from a field-name array and
 * matching value arrays, and messages flattens all error infos in their order. The period-scheme
 * test shows that one save reports every failing rule together rather than stopping at the first.
 */
package kd.wtc.wtte.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** Saving a display scheme through the form host (a good daily one, a refused period one): DisplaySchemeSaveOp with its validator. */
class DisplaySchemeSaveOpTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/displayscheme-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * Each row array must list its values in the order of fields, and batchCreateNewEntryRow
     * appends all the rows in one call.
     */
    private static void addRows(IDataModel model, String entry, String[] fields, Object[]... rows) {
        TableValueSetter setter = new TableValueSetter();
        for (String field : fields) {
            setter.addField(field);
        }
        for (Object[] row : rows) {
            setter.addRow(row);
        }
        model.batchCreateNewEntryRow(entry, setter);
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    @Test
    void aGoodSchemeIsSaved() {
        IFormView view = FormHost.open("wtte_dailydetscheme");
        view.getModel().setValue("number", "S01");
        addRows(view.getModel(), "displayentryentity", new String[]{"fieldvalue", "fieldname", "displayname"},
                new Object[]{"owndate", "日期", "考勤日期"}, new Object[]{"personid.name", "姓名", "人员"});
        OperationResult result = FormHost.of(view).invokeOperation("save");
        // The messages are the assertion's text, so a failed save shows why it was refused.
        assertTrue(result.isSuccess(), messages(result).toString());
        assertEquals(2, Store.table("wtte_dailydetscheme").get(0).getDynamicObjectCollection("displayentryentity").size());
    }

    @Test
    void emptyEntriesAndARepeatedDisplayNameAreAllRefusedAtOnce() {
        IFormView view = FormHost.open("wtte_persumscheme");
        // The user removes the default sort rows that a new scheme gets.
        view.getModel().deleteEntryData("sortentryentity");
        // With both entries empty, one message is reported per empty entry, display before sort.
        OperationResult result = FormHost.of(view).invokeOperation("save");
        assertEquals(List.of("显示字段为空，请输入后再保存。", "排序字段为空，请输入后再保存。"), messages(result));

        // The first row's display name is "姓名" with a trailing space and the second row's field
        // name is "姓名"; the save reports a repeat, so the trailing space does not keep them apart.
        addRows(view.getModel(), "displayentryentity", new String[]{"fieldvalue", "fieldname", "displayname"},
                new Object[]{"owndate", "日期", "姓名 "}, new Object[]{"personid.name", "姓名", "人员"});
        result = FormHost.of(view).invokeOperation("save");
        assertEquals(List.of("排序字段为空，请输入后再保存。", "“字段名称”或“显示名称”存在重复，请调整重复字段的“显示名称”。"), messages(result));
        assertFalse(result.isSuccess());
        // Neither refused save stored anything.
        assertTrue(Store.table("wtte_persumscheme").isEmpty());
    }
}
