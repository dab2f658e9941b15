/*
 * Fills one move-bill row the way a user does, through RevisionBillTestData, then checks the
 * bemoveitem picker and the tip messages before saving. bemoveitem opens nothing until item is set
 * and then offers only items sharing that item's unit. The bill is stored in the wtte_revisiontrim
 * table with btrimtype "3".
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

/** A move bill: as an adjust bill, with the item to move to, picked among items of the row item's unit. */
class RevisionMoveEditTest {

    @BeforeEach
    void start() throws Exception {
        RevisionBillTestData.load();
    }

    @Test
    void aMoveToAnItemOfTheSameUnitIsSaved() {
        FormView bill = (FormView) FormHost.open("wtte_revisionmove");
        assertEquals("日明细转移", ((Label) bill.getControl("labelap")).getText());
        addPeople(bill, 2101L);
        // This save of an incomplete row fails and gives the first tip asserted below.
        FormHost.of(bill).invokeOperation("save");
        dates(bill, 0, "2026-05-01", "2026-05-10");
        // With no item set, the picker returns null and a second tip asks for the item first.
        assertNull(FormHost.of(bill).f7("bemoveitem", 0));
        bill.getModel().setValue("item", 301L, 0);
        assertEquals("hour", bill.getModel().getValue("itemunit", 0));
        List<Object> offered = new ArrayList<>();
        FormHost.of(FormHost.of(bill).f7("bemoveitem", 0)).getListRows().forEach(item -> offered.add(item.getPkValue()));
        // Item 301 has unit hour, and the picker offers 301 and 304 in that order.
        assertEquals(List.of(301L, 304L), offered);
        assertEquals(List.of("请按要求填写：“转移日期范围”，“转移项目”，“转移值”，“被转移项目”。", "请先先录入“转移项目”。"),
                bill.getTipNotifications());

        bill.getModel().setValue("bemoveitem", 304L, 0);
        bill.getModel().setValue("value", 2, 0);
        assertTrue(FormHost.of(bill).invokeOperation("save").isSuccess());
        DynamicObject saved = Store.find("wtte_revisiontrim", bill.getModel().getDataEntity().getPkValue());
        assertEquals("3", saved.getString("btrimtype"));
        // The saved entry row holds the moved-to item as bemoveitem.
        assertEquals(304L, saved.getDynamicObjectCollection("entryentity").get(0).getLong("bemoveitem.id"));
    }
}
