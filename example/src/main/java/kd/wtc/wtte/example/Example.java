/*
 * Runs the daily display scheme form against the in-memory store: it loads the data file, sets a
 * request context, opens the form, and saves it twice on the same view and model. It then calls
 * the attendance record service for one person and day. The first save follows only the number and
 * name values and prints the error messages it gets back. The second save adds display and sort
 * entry rows, then prints the success flag and the number of schemes the store holds afterwards.
 */
package kd.wtc.wtte.example;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.wtc.wtte.mservice.api.IAttRecordService;
import kd.wtc.wtte.servicehelper.ServiceFactory;

/**
 * Plays the host: loads the data file into the store, signs a user in, opens the daily display
 * scheme form and saves it (its operation plug-in and validator run), then asks a micro-service
 * for a person's item values of one day.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Store.reset("/example-data.json");
        // Sets the request context from the two ids before the form is opened or any operation is
        // invoked.
        RequestContext.set(7L, 100000L);

        IFormView view = FormHost.open("wtte_dailydetscheme");
        IDataModel model = view.getModel();
        model.setValue("number", "DAILY-01");
        model.setValue("name", "Daily details");
        // No entry rows have been added yet, so the errors in the result are printed through
        // messages rather than the success flag.
        OperationResult refused = FormHost.of(view).invokeOperation("save");
        System.out.println("save with no fields: " + view.getFormShowParameter().getFormId() + " -> " + messages(refused));

        // Each addRow gives its values in the order the fields were added, so the first value goes
        // to fieldvalue and the second to fieldname; this creates two display rows here and one
        // sort row below.
        TableValueSetter display = new TableValueSetter();
        display.addField("fieldvalue");
        display.addField("fieldname");
        display.addRow("owndate", "日期");
        display.addRow("personid.name", "姓名");
        model.batchCreateNewEntryRow("displayentryentity", display);
        TableValueSetter sort = new TableValueSetter();
        sort.addField("sortvalue");
        sort.addField("sortname");
        sort.addRow("owndate", "日期");
        model.batchCreateNewEntryRow("sortentryentity", sort);
        // This save runs on the same model, so the number and name set before the first save still
        // hold alongside the new entry rows.
        OperationResult saved = FormHost.of(view).invokeOperation("save");
        System.out.println("save with fields: success=" + saved.isSuccess() + ", stored schemes: "
                + Store.table("wtte_dailydetscheme").size());

        IAttRecordService service = ServiceFactory.getService(IAttRecordService.class);
        // Asks for person 11 with the two item ids as a set; the date string is parsed to midnight
        // of that day in the default time zone.
        System.out.println("IAttRecordService.listDetailAttItems(11, 2026-10-05): " + service.listDetailAttItems(11L,
                new SimpleDateFormat("yyyy-MM-dd").parse("2026-10-05"), new HashSet<>(Arrays.asList(501L, 502L))));
    }

    /**
     * Joins the message of every error in the result with single spaces; trim drops the trailing
     * space, and a result with no errors gives an empty string.
     */
    private static String messages(OperationResult result) {
        StringBuilder sb = new StringBuilder();
        result.getAllErrorInfo().forEach(error -> sb.append(error.getMessage()).append(' '));
        return sb.toString().trim();
    }
}
