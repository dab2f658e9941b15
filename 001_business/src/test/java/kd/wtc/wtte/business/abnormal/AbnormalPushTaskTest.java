/*
 * Tests the scheduled exception-reminder push and the message callbacks against a fixture store
 * that is reset before each test. Record dates are shifted relative to today, so the date windows
 * hold on any run day. run turns rule arguments into task parameters. pushed reads the push
 * records that a run stamped with a push time, keyed by receiver. The tests then check those
 * records and the messages they point to.
 */
package kd.wtc.wtte.business.abnormal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** The scheduled push of attendance-exception reminders and the message centre's callbacks. */
class AbnormalPushTaskTest {

    /** Exception id -> days before today of its date. */
    private static final Map<Long, Integer> DAYS_AGO = Map.of(1001L, 1, 1002L, 1, 1003L, 3, 1004L, 2, 1005L, 30,
            1006L, 2, 1007L, 1, 1008L, 70, 1009L, 1);

    /**
     * Each exception's recorddate is rewritten from DAYS_AGO. A record id missing from DAYS_AGO
     * would make get return null and fail when it is unboxed to int.
     */
    @BeforeEach
    void load() throws Exception {
        Store.reset("/background-jobs-data.json");
        for (DynamicObject record : Store.load("wtte_exrecord")) {
            record.set("recorddate", daysAgo(DAYS_AGO.get(record.getLong("id"))));
            Store.save("wtte_exrecord", record);
        }
        // The task takes its context from RequestContext.get() in run, so the context is set
        // before each test.
        RequestContext.set(7L, 1L);
    }

    /**
     * Midnight at the start of the day that many days back, so 1 gives yesterday at 00:00:00.000
     * whatever time the test runs.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The yyyy-MM-dd text used in the exception lines, so 1 gives yesterday's date.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(daysAgo));
    }

    /**
     * A null argument leaves its key out of the parameters, whereas an empty string is put in.
     */
    private static void run(String presetRule, String otherRule) {
        Map<String, Object> params = new HashMap<>();
        if (presetRule != null) {
            params.put("exec_preset_rule", presetRule);
        }
        if (otherRule != null) {
            params.put("exec_other_rule", otherRule);
        }
        new AbnormalPushTask().execute(RequestContext.get(), params);
    }

    /** The records the run wrote, by receiver. */
    private static Map<Long, DynamicObject> pushed() {
        // Only records with a push time count as written by a run. toMap throws on a duplicate
        // receiver, so each receiver must get exactly one record.
        return Store.load("wtte_expushrecord", new QFilter("pushtime", "is not null", null)).stream()
                .collect(Collectors.toMap(r -> r.getLong("receiver"), r -> r));
    }

    @Test
    void presetRuleRemindsEachPersonAndTheirSuperiorOfUnconfirmedExceptions() {
        // The preset rule is on and the other rules are given as an empty string.
        run("true", "");

        Map<Long, DynamicObject> records = pushed();
        // Sorting makes the check independent of map order. 7001 and 7003 are the person and the
        // superior checked below.
        assertEquals(List.of(7001L, 7002L, 7003L), records.keySet().stream().sorted().collect(Collectors.toList()));
        DynamicObject own = records.get(7001L);
        assertEquals("Zhang San的考勤异常提醒", own.getString("name"));
        assertEquals("A", own.getString("rectype"));
        assertEquals("系统", own.getString("bizcreator"));
        assertEquals("0", own.getString("pushstatus"));
        assertTrue(own.getString("number").startsWith("EXPUSHRECORD"));
        // The two exceptions from a day ago share one line, joined by ；, and every line ends with
        // a newline. Day 1's line comes before day 3's.
        String lines = day(1) + "：迟到；早退\n" + day(3) + "：迟到\n";
        assertEquals(lines, own.getString("exinfo"));
        DynamicObject superior = records.get(7003L);
        // The superior's record is type B, has its own message template and carries the same lines
        // as the person's.
        assertEquals("B", superior.getString("rectype"));
        assertEquals(62L, superior.getLong("msgtemplate"));
        assertEquals(lines, superior.getString("exinfo"));
        assertEquals(day(2) + "：迟到\n", records.get(7002L).getString("exinfo"));

        // There is one message per push record. Each record holds its message id, and each message
        // points back through bizdataid.
        List<DynamicObject> messages = Store.load("wf_msg_message");
        assertEquals(3, messages.size());
        DynamicObject message = Store.find("wf_msg_message", own.getLong("msgid"));
        assertEquals("Zhang San的考勤异常提醒", message.getString("title"));
        assertEquals(lines, message.getString("content"));
        assertEquals("7001", message.getString("receivers"));
        assertEquals(own.getLong("id"), message.getLong("bizdataid"));
        assertEquals("Team: Zhang San的考勤异常提醒", Store.find("wf_msg_message", superior.getLong("msgid")).getString("title"));
    }

    @Test
    void theParametersChooseTheRules() {
        // With exec_other_rule absent, nothing is pushed, even when the preset rule is true,
        // unlike with the empty string in the first test.
        run(null, null);
        run("true", null);
        assertTrue(pushed().isEmpty());

        // "?" stands for one character: EXR_002 and EXR_003, which is not audited. EXR_002 covers
        // last and this month, for Li Si only.
        run("false", "NONE,EXR_00?");
        Map<Long, DynamicObject> records = pushed();
        // Only Li Si, 7002, is pushed, with a single absence line from a day ago.
        assertEquals(List.of(7002L), List.copyOf(records.keySet()));
        assertEquals(day(1) + "：旷工\n", records.get(7002L).getString("exinfo"));
    }

    @Test
    void dateWindowsOfWeekWorkdaysAndPlugin() {
        // Rule 84 accepts a date from a day ago and rejects one from fifteen days ago.
        DynamicObject week = Store.load("wtp_expushrule", new QFilter("id", "=", 84L)).get(0);
        assertTrue(AbnormalPushService.isWeekDateAccord(week, false, daysAgo(1)));
        assertFalse(AbnormalPushService.isWeekDateAccord(week, false, daysAgo(15)));

        DynamicObject workdays = Store.load("wtp_expushrule", new QFilter("id", "=", 85L)).get(0);
        // Walks back from yesterday to the latest Saturday, so the checks hold on whatever weekday
        // the test runs.
        int saturday = 1;
        while (dayOfWeek(saturday) != Calendar.SATURDAY) {
            saturday++;
        }
        // The workday rule rejects that Saturday, accepts the Friday before it and rejects today.
        assertFalse(AbnormalPushService.isDayDateAccord(workdays, false, daysAgo(saturday)));
        assertTrue(AbnormalPushService.isDayDateAccord(workdays, false, daysAgo(saturday + 1)));
        assertFalse(AbnormalPushService.isDayDateAccord(workdays, false, daysAgo(0)));

        DynamicObject plugin = Store.load("wtp_expushrule", new QFilter("id", "=", 86L)).get(0);
        // Rule 86 accepts a day ago and rejects two days ago for person 11's attendance file.
        DynamicObject file = AbnormalPushService.getPersonAttFile(11L);
        assertTrue(AbnormalPushService.isPluginDateAccord(plugin, daysAgo(1), file));
        assertFalse(AbnormalPushService.isPluginDateAccord(plugin, daysAgo(2), file));
    }

    /**
     * Calendar.DAY_OF_WEEK of the midnight that many days back.
     */
    private static int dayOfWeek(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(daysAgo(daysAgo));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    @Test
    void theMessageCentreCallbacksMarkTheRecordOfTheirMessage() {
        // Message 4001 succeeding sets record 3001 to status 1, and 4002 failing sets 3002 to 2.
        // Record 3003 keeps 0, and no record is added or removed.
        AbnormalMsgListener listener = new AbnormalMsgListener();
        listener.subSuccessMsgInfo(4001L, new HashMap<>());
        listener.subFailMsgInfo(4002L, new HashMap<>());

        assertEquals("1", Store.find("wtte_expushrecord", 3001L).getString("pushstatus"));
        assertEquals("2", Store.find("wtte_expushrecord", 3002L).getString("pushstatus"));
        assertEquals("0", Store.find("wtte_expushrecord", 3003L).getString("pushstatus"));
        assertEquals(3, Store.load("wtte_expushrecord").size());
    }
}
