/*
 * Opens the wtte_countmsgrecord list and checks only the row order. Newest comes first, and the
 * latest assigned id comes first among records created together, which gives 2303, 2302, 2301.
 */
package kd.wtc.wtte.formplugin.web.countmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The delivery records list: newest first, the latest assigned first where created together. */
class CountMsgRecordListTest {

    @BeforeEach
    void load() throws Exception {
        // The data file is the one the exception list tests also load.
        Store.reset("/exlist-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void newestFirst() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_countmsgrecord");
        List<Long> ids = FormHost.of(FormHost.open(parameter)).getListRows().stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList());

        // Ids run in descending order, so for records created at the same time the higher id comes
        // first.
        assertEquals(List.of(2303L, 2302L, 2301L), ids);
    }
}
