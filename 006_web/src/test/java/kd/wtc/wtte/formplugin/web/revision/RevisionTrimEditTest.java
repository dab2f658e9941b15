/*
 * Runs adjust bills through RevisionBillTestData: one is filled and saved, then a series of new
 * bills each fails a different save check. The messages come in a fixed order: no rows, missing
 * fields, a start before the file's earliest date, an end after its latest date, an overlap with a
 * stored reset, and a March-to-April range whose message carries 2026-03-31. The save helper opens
 * a fresh bill per check and returns the last tip of its save.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.revision.RevisionBillTestData.addPeople;
import static kd.wtc.wtte.formplugin.web.revision.RevisionBillTestData.dates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** An adjust bill: people added through the picker, dates, an item picked within them, a value; saved after its checks. */
class RevisionTrimEditTest {

    @BeforeEach
    void start() throws Exception {
        RevisionBillTestData.load();
    }

    @Test
    void aPersonWithDatesItemAndValueIsSaved() {
        FormView bill = (FormView) FormHost.open("wtte_revisiontrim");
        assertEquals("日明细调整", ((Label) bill.getControl("labelap")).getText());
        addPeople(bill, 2101L);
        // row stays the live entry object, so reads after setValue see the re-derived person;
        // setting 2101 back restores P001 for the rest of the test.
        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("P001", row.getString("attperson.number"));
        assertEquals(2101L, row.getLong("attfileauth.id"));
        bill.getModel().setValue("attfileauth", 2102L, 0);
        assertEquals("P002", row.getString("attperson.number"));
        bill.getModel().setValue("attfileauth", 2101L, 0);

        // Without dates the item picker returns null and the tip asks to complete the adjust
        // first.
        assertNull(FormHost.of(bill).f7("item", 0));
        assertEquals(List.of("请先完善调整"), bill.getTipNotifications());
        dates(bill, 0, "2026-05-01", "2026-07-15");
        List<Object> offered = new ArrayList<>();
        FormHost.of(FormHost.of(bill).f7("item", 0)).getListRows().forEach(item -> offered.add(item.getPkValue()));
        // Across May to mid-July the picker offers 301, 303 and 304.
        assertEquals(List.of(301L, 303L, 304L), offered);
        bill.getModel().setValue("item", 301L, 0);
        assertEquals("hour", row.getString("itemunit"));
        bill.getModel().setValue("value", 8, 0);

        OperationResult result = FormHost.of(bill).invokeOperation("save");
        assertTrue(result.isSuccess());
        // The tips are unchanged after saving, so the successful save raised none.
        assertEquals(List.of("请先完善调整"), bill.getTipNotifications());
        DynamicObject saved = Store.find("wtte_revisiontrim", bill.getModel().getDataEntity().getPkValue());
        DynamicObject savedRow = saved.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(301L, savedRow.getLong("item.id"));
        // The saved row's subentry holds the file id as text in attfile.
        assertEquals("2101", savedRow.getDynamicObjectCollection("subentryentity").get(0).getString("attfile"));
    }

    @Test
    void saveStopsWithTheMessageOfEachCheck() {
        // Messages are gathered in order: the two from this bill's saves, then one per helper
        // call.
        List<String> messages = new ArrayList<>();
        FormView bill = (FormView) FormHost.open("wtte_revisiontrim");
        // Saving with no rows gives the first message; after a person is added, saving the
        // unfilled row gives the second.
        FormHost.of(bill).invokeOperation("save");
        addPeople(bill, 2101L);
        FormHost.of(bill).invokeOperation("save");
        messages.addAll(bill.getTipNotifications());

        // Each call uses item 301 and value 8, so only the file and the dates decide which check
        // fails.
        messages.add(save(2102L, "2026-05-01", "2026-05-10"));
        messages.add(save(2101L, "2026-12-01", "2027-01-01"));
        messages.add(save(2101L, "2026-08-05", "2026-08-20"));
        messages.add(save(2101L, "2026-03-15", "2026-04-15"));
        assertEquals(List.of("至少新增一行才可进行保存。", "请按要求填写：“调整日期范围”，“调整项目”，“增减值”。",
                "P002  Li Si:调整开始日期早于档案最早生效日期，请修改。",
                "P001  Zhang San:调整结束日期晚于档案最晚失效日期，请修改。",
                "P001 Zhang San ：在2026-08-05 至 2026-08-10已维护过重置数据，可在原记录上修改，请核对。",
                "已选调整2026-03-31"), messages);
        // No bill in this test was saved; the one row is the data file's reset.
        assertEquals(1, Store.table("wtte_revisiontrim").size());
    }

    /** A new bill with one row; the last message its save shows. */
    static String save(long fileId, String start, String end) {
        // Tips are cleared after filling so that only the save's own messages remain; the
        // assertion needs the save to fail or to leave a tip.
        IFormView bill = FormHost.open("wtte_revisiontrim");
        addPeople(bill, fileId);
        dates(bill, 0, start, end);
        bill.getModel().setValue("item", 301L, 0);
        bill.getModel().setValue("value", 8, 0);
        FormView view = (FormView) bill;
        view.getTipNotifications().clear();
        assertFalse(FormHost.of(bill).invokeOperation("save").isSuccess() && view.getTipNotifications().isEmpty());
        return view.getTipNotifications().get(view.getTipNotifications().size() - 1);
    }
}
