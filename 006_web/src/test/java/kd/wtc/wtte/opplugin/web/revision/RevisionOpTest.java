/*
 * Checks how revision bills are linked to their attendance files, both when one bill is saved from
 * its form and when several are submitted from a list. Each entry row's comma-separated attfileids
 * becomes one sub-entry per file id, in the order given. Each new sub-entry's revision is set to
 * the id of the saved bill. A row that already has a sub-entry keeps that sub-entry unchanged and
 * gets no new ones.
 */
package kd.wtc.wtte.opplugin.web.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListShowParameter;

/** Saving or submitting revision bills through the form host: RevisionOp links each entry row's attendance files to its bill. */
class RevisionOpTest {

    @BeforeEach
    void start() {
        // Clearing the store is what lets the first test expect exactly one revision bill after
        // its save.
        Store.clear();
        RequestContext.set(7L, 1L);
    }

    @Test
    void eachEntryRowWithoutASubEntryGetsEachOfItsFilesLinkedToTheBill() {
        IFormView view = FormHost.open("wtte_revisiontrim");
        TableValueSetter setter = new TableValueSetter();
        // The form's own checks ask each row for a person, dates and an item before the save.
        for (String field : new String[]{"attfileids", "attperson", "startdate", "enddate", "item"}) {
            setter.addField(field);
        }
        // The first row's "101,102" should become two sub-entries. The second row carries the
        // single id 103.
        setter.addRow(new Object[]{"101,102", 11L, Values.toDate("2026-05-01"), Values.toDate("2026-05-02"), 301L});
        setter.addRow(new Object[]{"103", 11L, Values.toDate("2026-05-01"), Values.toDate("2026-05-02"), 301L});
        view.getModel().batchCreateNewEntryRow("entryentity", setter);
        // The second row gets a sub-entry before the save, with file 109 and revision 42. The
        // asserts below show that the save keeps it and does not add one for 103.
        DynamicObject kept = view.getModel().getEntryEntity("entryentity").get(1).getDynamicObjectCollection("subentryentity").addNew();
        kept.set("attfile", "109");
        kept.set("revision", 42L);

        OperationResult result = FormHost.of(view).invokeOperation("save");

        assertTrue(result.isSuccess());
        assertEquals(1, Store.table("wtte_revisiontrim").size());
        DynamicObject bill = Store.table("wtte_revisiontrim").get(0);
        long billId = bill.getLong("id");
        // The bill id is assigned by the save. Checking it is non-zero makes the later comparison
        // with a sub-entry's revision meaningful.
        assertTrue(billId != 0L);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection first = entries.get(0).getDynamicObjectCollection("subentryentity");
        assertEquals(2, first.size());
        // The sub-entries follow the order of the ids in attfileids: 101 first, then 102.
        assertEquals("101", first.get(0).getString("attfile"));
        assertEquals("102", first.get(1).getString("attfile"));
        assertEquals(billId, first.get(1).getLong("revision"));
        DynamicObjectCollection second = entries.get(1).getDynamicObjectCollection("subentryentity");
        assertEquals(1, second.size());
        // The second row still holds only its pre-filled sub-entry, and its revision stays 42
        // rather than the bill id.
        assertEquals("109", second.get(0).getString("attfile"));
        assertEquals(42L, second.get(0).getLong("revision"));
    }

    @Test
    void submittingSeveralBillsFromTheListLinksTheFilesOfEachBill() throws Exception {
        // Two bills are written straight into the store. Each has one entry row holding one file
        // id and no sub-entries, so the submit alone must create them.
        Store.load(new ByteArrayInputStream(("{\"wtte_revisiontrim\": ["
                + "{\"id\": 905, \"billno\": \"R005\", \"entryentity\": [{\"id\": 9051, \"attfileids\": \"201\"}]},"
                + "{\"id\": 906, \"billno\": \"R006\", \"entryentity\": [{\"id\": 9061, \"attfileids\": \"202\"}]}]}").getBytes(StandardCharsets.UTF_8)));
        ListShowParameter parameter = new ListShowParameter();
        // The list page is bos_list, showing revision bills as its bill form.
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_revisiontrim");
        FormHost list = FormHost.of(FormHost.open(parameter));
        list.selectRows(905L, 906L);

        // One submit invoked on the list runs over both selected bills at once.
        assertTrue(list.invokeOperation("submit").isSuccess());

        // Each pair holds a bill id and the only file id of its entry row. Each bill must end with
        // exactly one sub-entry for that file, pointing back to the bill.
        for (long[] billAndFile : new long[][]{{905L, 201L}, {906L, 202L}}) {
            long billId = billAndFile[0];
            DynamicObjectCollection sub = Store.find("wtte_revisiontrim", billId).getDynamicObjectCollection("entryentity").get(0)
                    .getDynamicObjectCollection("subentryentity");
            assertEquals(1, sub.size());
            assertEquals(String.valueOf(billAndFile[1]), sub.get(0).getString("attfile"));
            assertEquals(billId, sub.get(0).getLong("revision"));
        }
    }
}
