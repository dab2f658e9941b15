/*
 * Fills a reset bill through RevisionBillTestData and checks the tips for missing fields, missing
 * dates and an early start. It then saves the bill with btrimtype "2", makes it effective, and
 * shows that a second reset over overlapping days is refused.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.revision.RevisionBillTestData.addPeople;
import static kd.wtc.wtte.formplugin.web.revision.RevisionBillTestData.dates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** A reset bill: the same rows and checks as an adjust bill, under the reset's name. */
class RevisionResetEditTest {

    @BeforeEach
    void start() throws Exception {
        RevisionBillTestData.load();
    }

    @Test
    void aResetIsCheckedAndSaved() {
        FormView bill = (FormView) FormHost.open("wtte_revisionreset");
        assertEquals("日明细重置", ((Label) bill.getControl("labelap")).getText());
        addPeople(bill, 2102L);
        // Saving the empty row gives the first tip; with no dates yet, the item picker returns
        // null and gives the second.
        FormHost.of(bill).invokeOperation("save");
        assertNull(FormHost.of(bill).f7("item", 0));
        dates(bill, 0, "2026-05-01", "2026-05-10");
        List<Object> offered = new ArrayList<>();
        FormHost.of(FormHost.of(bill).f7("item", 0)).getListRows().forEach(item -> offered.add(item.getPkValue()));
        // Once May dates are set the picker offers 301, 303 and 304, and 303 has unit day. The
        // third tip comes from those dates, which start before file 2102's earliest effective
        // date.
        assertEquals(List.of(301L, 303L, 304L), offered);
        bill.getModel().setValue("item", 303L, 0);
        assertEquals("day", bill.getModel().getValue("itemunit", 0));
        assertEquals(List.of("请按要求填写：“重置日期范围”，“重置项目”，“重置值”。", "请先完善重置",
                "P002  Li Si:重置开始日期早于档案最早生效日期，请修改。"), bill.getTipNotifications());

        // June dates pass the start check, and a value of 0 is accepted.
        dates(bill, 0, "2026-06-01", "2026-06-10");
        bill.getModel().setValue("value", 0, 0);
        assertTrue(FormHost.of(bill).invokeOperation("save").isSuccess());
        DynamicObject saved = Store.find("wtte_revisiontrim", bill.getModel().getDataEntity().getPkValue());
        assertEquals("2", saved.getString("btrimtype"));
        assertEquals(303L, saved.getDynamicObjectCollection("entryentity").get(0).getLong("item.id"));

        // Made effective, the reset blocks a later one over the same days.
        assertTrue(FormHost.of(bill).invokeOperation("submiteffect").isSuccess());
        // The later range, 06-05 to 06-20, meets the effective 06-01 to 06-10 only on 06-05 to
        // 06-10, and the tip names exactly that span.
        FormView later = (FormView) FormHost.open("wtte_revisionreset");
        addPeople(later, 2102L);
        dates(later, 0, "2026-06-05", "2026-06-20");
        later.getModel().setValue("item", 303L, 0);
        later.getModel().setValue("value", 0, 0);
        FormHost.of(later).invokeOperation("save");
        assertEquals("P002 Li Si ：在2026-06-05 至 2026-06-10已维护过重置数据，可在原记录上修改，请核对。",
                later.getTipNotifications().get(later.getTipNotifications().size() - 1));
        // The two rows are the data file's bill and the first reset, because the later bill was
        // not saved.
        assertEquals(2, Store.table("wtte_revisiontrim").size());
    }
}
