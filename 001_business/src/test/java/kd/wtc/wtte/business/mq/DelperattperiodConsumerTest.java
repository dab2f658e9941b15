/*
 * Checks that the deleted-period consumer removes period totals only when given a list of ids, and
 * acknowledges every message whatever its body.
 */
package kd.wtc.wtte.business.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Store;

/** The consumer of the queue that tells of deleted personal attendance periods. */
class DelperattperiodConsumerTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/background-jobs-data.json");
    }

    private static List<Long> totals() {
        return Store.load("wtctd_attperiodtotal").stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void aListOfPeriodIdsDeletesTheirTotalsAndAnythingElseOnlyLogsAndEachMessageIsAcknowledged() {
        DelperattperiodConsumer consumer = new DelperattperiodConsumer();
        List<String> acked = new ArrayList<>();
        // A plain string is not a list, so all four totals, 401 to 404, remain, yet m1 is still
        // acknowledged.
        consumer.onMessage("301", "m1", false, acked::add);
        assertEquals(Arrays.asList(401L, 402L, 403L, 404L), totals());

        // Periods 301 and 303 take away every total except 403, and the acked list shows both
        // messages in arrival order.
        consumer.onMessage(Arrays.asList(301L, 303L), "m2", false, acked::add);
        assertEquals(Arrays.asList(403L), totals());
        assertEquals(Arrays.asList("m1", "m2"), acked);
    }
}
