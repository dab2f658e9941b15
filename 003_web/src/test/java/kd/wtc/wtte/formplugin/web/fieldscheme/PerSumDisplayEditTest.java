/*
 * Drives the per-summary and daily-detail scheme forms through FormHost, against data that Store
 * reloads before each test, and checks their entry rows as flattened strings. rows joins the named
 * fields of each entry row with "|" and joins the rows with ",". texts writes a tree as text, with
 * each node's children in brackets. pick opens the modal field picker, records the tree it
 * offered, checks nodes and confirms, so each assertion compares a whole row list after a pick.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** The display scheme forms' field pickers: item rows, default sort rows, and picked fields becoming rows once each. */
class PerSumDisplayEditTest {

    @BeforeEach
    void load() throws Exception {
        // The store is reset before every test, so edits such as the changed fieldvalue below do
        // not carry into the next test.
        Store.reset("/persumscheme-data.json");
        RequestContext.set(7L, 1L);
    }

    private static String rows(IFormView view, String entry, String... fields) {
        return view.getModel().getEntryEntity(entry).stream()
                .map(row -> java.util.Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|"))).collect(Collectors.joining(","));
    }

    private static String texts(List<TreeNode> nodes) {
        // A node whose children are null adds nothing after its text, but a node with an empty
        // child list still adds "[]".
        return nodes.stream().map(node -> node.getText() + (node.getChildren() == null ? "" : "[" + texts(node.getChildren()) + "]"))
                .collect(Collectors.joining(","));
    }

    /** Clicks the add button, checks those nodes in the modal picker's tree and clicks OK; gives the tree the picker showed. */
    private static String pick(IFormView view, String toolbar, String button, String formId, String... nodeIds) {
        FormHost.of(view).itemClick(toolbar, button);
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        // pick takes the last form shown, so it relies on the add click having opened the picker
        // most recently.
        FormShowParameter picker = shown.get(shown.size() - 1);
        assertEquals(formId, picker.getFormId());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        IFormView child = view.getView(picker.getPageId());
        TreeView tree = child.getControl("treeviewap");
        // The tree text is captured before checking nodes, so the return value shows what was
        // offered rather than what was selected.
        String shownTree = texts(tree.getNodes());
        tree.checkNodes(nodeIds);
        FormHost.of(child).click("btnok");
        return shownTree;
    }

    @Test
    void itemRowsShowNameAndNumberAndPickedDisplayFieldsBecomeRowsOnce() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtte_persumscheme");
        parameter.setPkId(500L);
        IFormView view = FormHost.open(parameter);
        assertEquals("601|出勤天数/A001|true,owndate|考勤日期|true", rows(view, "displayentryentity", "fieldvalue", "fieldname", "freeze"));

        assertEquals("考勤日期,考勤项目[出勤天数/A001,迟到次数/A002]",
                pick(view, "advcontoolbarap", "displayadd", "wtte_adddisplayfield", "602", "1", "14", "601"));
        assertEquals("601|出勤天数/A001|考勤项目|false,owndate|考勤日期|期间汇总|false,14|考勤日期|考勤日期|false,602|迟到次数/A002|考勤项目|false",
                rows(view, "displayentryentity", "fieldvalue", "fieldname", "fieldsource", "freeze"));

        // An item row whose value carries the item suffix shows the item too.
        Store.find("wtte_persumscheme", 500L).getDynamicObjectCollection("displayentryentity").get(0).set("fieldvalue", "601_attitemid");
        // Reopening with the same parameter reloads the bill from the store, so the edited
        // fieldvalue is what the form shows.
        assertEquals("601_attitemid|出勤天数/A001", rows(FormHost.open(parameter), "displayentryentity", "fieldvalue", "fieldname").split(",")[0]);
    }

    @Test
    void newSchemesGetDefaultSortsAndPickedSortFieldsBecomeRowsOnce() {
        IFormView view = FormHost.open("wtte_dailydetscheme");
        // A scheme opened without a pk starts with two default sort rows, 姓名 and 班次.
        assertEquals("姓名|11,班次|15", rows(view, "sortentryentity", "sortname", "sortvalue"));

        // Of 12, 11 and 10, only 12 adds a row: 11 is already a sort row and 10 adds none.
        assertEquals("人员信息[姓名,工号,班次]", pick(view, "advcontoolbarap1", "sortadd", "wtte_addsortfield", "12", "11", "10"));
        assertEquals("姓名|11,班次|15,工号|12", rows(view, "sortentryentity", "sortname", "sortvalue"));
    }
}
