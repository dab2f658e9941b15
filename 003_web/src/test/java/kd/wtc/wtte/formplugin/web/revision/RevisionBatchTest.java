/*
 * Walks the adjust and move bills through their batch form. The batch form is opened with
 * addbatch, its header is filled, people are chosen in a list picker, the operation-result form is
 * read, and btnok sends rows back to the bill. shown returns the form a view showed most recently,
 * so every step depends on the action just before it having opened the form it reads next.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListView;

/** The batch form of an adjust bill: header dates, item and value; the people chosen are checked, the rows that pass go back to the bill. */
class RevisionBatchTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/revision-data.json");
        RequestContext.set(7L, 1L);
    }

    static FormView shown(IFormView view) {
        FormView parent = (FormView) view;
        // shown reads the last shown-form parameter and resolves its page, so it returns the most
        // recent child view and fails when nothing has been shown.
        return (FormView) view.getView(parent.getShownForms().get(parent.getShownForms().size() - 1).getPageId());
    }

    @Test
    void chosenPeopleAreCheckedAndThoseThatPassReachTheBill() {
        FormView bill = (FormView) FormHost.open("wtte_revisiontrim");
        FormHost.of(bill).invokeOperation("addbatch");
        FormView batch = shown(bill);
        assertEquals("wtte_revisiontrimbatch", batch.getFormShowParameter().getFormId());
        // With the header empty, addperson gives only an error, and the item F7 returns null along
        // with a tip to complete the header first.
        FormHost.of(batch).invokeOperation("addperson");
        assertEquals(List.of("请完备录入基本信息区块字段。"), batch.getErrorNotifications());
        assertNull(FormHost.of(batch).f7("bitem", 0));
        assertEquals(List.of("请先完善调整"), batch.getTipNotifications());

        batch.getModel().setValue("bstartdate", Values.toDate("2026-06-01"));
        // The files end on 2026-12-31: a row may end on that day.
        batch.getModel().setValue("benddate", Values.toDate("2026-12-31"));
        List<Object> offered = new ArrayList<>();
        // Once both dates are set, the item F7 offers 301 and 303, in that order.
        FormHost.of(FormHost.of(batch).f7("bitem", 0)).getListRows().forEach(item -> offered.add(item.getPkValue()));
        assertEquals(List.of(301L, 303L), offered);
        batch.getModel().setValue("bitem", 301L);
        batch.getModel().setValue("bvalue", 8);
        FormHost.of(batch).invokeOperation("addperson");
        FormView picker = shown(batch);
        FormHost.of(picker).selectRows(2101L, 2102L);
        // Returning the picker's selected rows to the batch form starts the check, and the
        // operation-result form is shown as the next form.
        picker.returnDataToParent(((ListView) picker).getSelectedRows());
        picker.close();

        FormView result = shown(batch);
        assertEquals("wtbs_operateresult", result.getFormShowParameter().getFormId());
        // P001 is rejected because reset data already exists for 2026-08-01 to 2026-08-10, which
        // falls inside the batch's 2026-06-01 to 2026-12-31 range; errMsgList holds that single
        // message.
        assertEquals("[{\"message\":\"P001 Zhang San ：在2026-08-01 至 2026-08-10已维护过重置数据，可在原记录上修改，请核对。\"}]",
                String.valueOf((Object) result.getFormShowParameter().getCustomParam("errMsgList")));
        // While the result form is still open, nothing has been added to the batch entry.
        assertTrue(batch.getModel().getEntryEntity("entryentity").isEmpty());
        // Handing the result form's customParam back to the batch form is what adds the passing
        // row, P002, and raises the success tip.
        result.returnDataToParent(Map.of("customParam", result.getFormShowParameter().getCustomParam("customParam")));
        result.close();
        assertEquals(List.of("新增1条记录。"), batch.getSuccessNotifications());
        assertEquals(1, batch.getModel().getEntryEntity("entryentity").size());
        DynamicObject added = batch.getModel().getEntryEntity("entryentity").get(0);
        // The added row's org and company are filled from the person's file.
        assertEquals(List.of("Head Office", "Branch Co"), List.of(added.getString("org"), added.getString("company")));

        // btnok closes the batch form and copies its row into the bill with person P002, file
        // 2102, item 301, unit hour, value 8 and end date 2026-12-31.
        FormHost.of(batch).click("btnok");
        assertTrue(batch.isClosed());
        List<DynamicObject> rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertEquals("P002", rows.get(0).getString("attperson.number"));
        assertEquals(2102L, rows.get(0).getLong("attfileauth.id"));
        assertEquals(301L, rows.get(0).getLong("item.id"));
        assertEquals("hour", rows.get(0).getString("itemunit"));
        assertEquals(8, rows.get(0).getInt("value"));
        assertTrue(Values.same(Values.toDate("2026-12-31"), rows.get(0).getDate("enddate")));
    }

    @Test
    void aMoveBatchNeedsTheItemToMoveToAndHandsItBackWithEachRow() {
        FormView bill = (FormView) FormHost.open("wtte_revisionmove");
        FormHost.of(bill).invokeOperation("addbatch");
        FormView batch = shown(bill);
        batch.getModel().setValue("bstartdate", Values.toDate("2026-06-01"));
        batch.getModel().setValue("benddate", Values.toDate("2026-06-20"));
        // Before an item is set, the move-item F7 returns null.
        assertNull(FormHost.of(batch).f7("bbemoveitem", 0));
        batch.getModel().setValue("bitem", 301L);
        batch.getModel().setValue("bvalue", 2);
        FormHost.of(batch).invokeOperation("addperson");
        // Without a move item, addperson gives a tip that names the field as well as the general
        // error.
        assertEquals(List.of("请先先录入“转移项目”。"), batch.getTipNotifications());
        assertEquals(List.of("请完备录入基本信息区块字段。"), batch.getErrorNotifications());

        List<Object> offered = new ArrayList<>();
        FormHost.of(FormHost.of(batch).f7("bbemoveitem", 0)).getListRows().forEach(item -> offered.add(item.getPkValue()));
        // Once item 301 is set, the move-item F7 offers only 301.
        assertEquals(List.of(301L), offered);
        batch.getModel().setValue("bbemoveitem", 301L);
        FormHost.of(batch).invokeOperation("addperson");
        FormView picker = shown(batch);
        FormHost.of(picker).selectRows(2102L);
        picker.returnDataToParent(((ListView) picker).getSelectedRows());
        picker.close();
        assertEquals("wtbs_operateresult", shown(batch).getFormShowParameter().getFormId());
        // Here the result form is closed without returning data, yet P002 still reaches the bill
        // together with its move item.
        shown(batch).close();
        FormHost.of(batch).click("btnok");
        List<DynamicObject> rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertEquals("P002", rows.get(0).getString("attperson.number"));
        assertEquals(301L, rows.get(0).getLong("bemoveitem.id"));
    }
}
