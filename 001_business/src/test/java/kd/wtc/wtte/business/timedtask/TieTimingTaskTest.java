/*
 * Runs the nightly calculation task against a fixture store that is reset before each test, and
 * checks what it writes. A run writes one calculation result covering yesterday, one task that
 * shares the result's id and version, and one detail per attendance file usable yesterday. The
 * second test replaces all files with one whose bsed is after yesterday ends, and then the run
 * writes nothing at all.
 */
package kd.wtc.wtte.business.timedtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** The nightly calculation of yesterday, started as the scheduler starts it. */
class TieTimingTaskTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/background-jobs-data.json");
        // The task reads its context from RequestContext.get(), so the context is set before every
        // run.
        RequestContext.set(7L, 1L);
    }

    /**
     * Yesterday at the given time with milliseconds zeroed, so (23, 59, 59) is the last whole
     * second of yesterday, which the result must hold as its end.
     */
    private static Date yesterday(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Scheduler parameters: name goes to the task, and savestep and desc go to the result.
     */
    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Nightly");
        params.put("savestep", Boolean.TRUE);
        params.put("desc", "run by the scheduler");
        return params;
    }

    @Test
    void savesTheResultAndDispatchesOneDetailPerFileUsableYesterday() {
        new TieTimingTask().execute(RequestContext.get(), params());

        List<DynamicObject> results = Store.load("wtte_calresult");
        assertEquals(1, results.size());
        DynamicObject result = results.get(0);
        assertTrue(result.getString("version").startsWith("CALRESULT"));
        // evaproperty is 2, and the plan is 51 although no plan is passed in the parameters. The
        // range runs from yesterday's midnight to 23:59:59.
        assertEquals("2", result.getString("evaproperty"));
        assertEquals(Boolean.TRUE, result.get("savestep"));
        assertEquals("run by the scheduler", result.getString("desc"));
        assertEquals(51L, result.getLong("planid"));
        assertEquals(yesterday(0, 0, 0), result.getDate("begindate"));
        assertEquals(yesterday(23, 59, 59), result.getDate("enddate"));

        List<DynamicObject> tasks = Store.load("wtte_tietask");
        assertEquals(1, tasks.size());
        DynamicObject task = tasks.get(0);
        // The task reuses the result's id and version, and its JSON params carry that id as number
        // and the plan as planId.
        assertEquals(result.getLong("id"), task.getLong("id"));
        assertEquals(result.getString("version"), task.getString("version"));
        assertEquals("Nightly", task.getString("name"));
        assertEquals("2", task.getString("source"));
        Map<?, ?> taskParams = JSON.parseObject(task.getString("params"));
        assertEquals(result.getLong("id"), ((Number) taskParams.get("number")).longValue());
        assertEquals(51L, ((Number) taskParams.get("planId")).longValue());

        List<DynamicObject> details = Store.load("wtte_tietaskdetail");
        // Persons 11 and 12 get one detail each, with files 101 and 102, all under the task, and
        // exactly one subtask is written.
        assertEquals(Map.of(11L, 101L, 12L, 102L),
                details.stream().collect(Collectors.toMap(d -> d.getLong("attperson"), d -> d.getLong("attfile"))));
        assertTrue(details.stream().allMatch(d -> d.getLong("taskid") == task.getLong("id")));
        assertEquals(1, Store.load("wtte_tiesubtask").size());
    }

    @Test
    void aDayWithoutAUsableFileSavesNothing() {
        // All files are removed and one is saved whose bsed is one second after yesterday's
        // 23:59:59, which is today's midnight. No file is then usable yesterday.
        Store.delete("wtp_attfilebase");
        DynamicObject startsToday = new DynamicObject(null);
        startsToday.set("boid", 105L);
        startsToday.set("attperson", 13L);
        startsToday.set("iscurrentversion", true);
        startsToday.set("bsed", new Date(yesterday(23, 59, 59).getTime() + 1000));
        Store.save("wtp_attfilebase", startsToday);

        new TieTimingTask().execute(RequestContext.get(), params());

        assertTrue(Store.load("wtte_calresult").isEmpty());
        assertTrue(Store.load("wtte_tietask").isEmpty());
        assertTrue(Store.load("wtte_tietaskdetail").isEmpty());
    }
}
