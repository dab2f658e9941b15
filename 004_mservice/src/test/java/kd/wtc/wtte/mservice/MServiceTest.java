/*
 * Exercises the three wtte micro-services as callers obtain them from ServiceFactory, with each
 * test reading and writing a Store reset from one data file. The services are looked up once per
 * test instance in field initialisers, and the factory test shows they are the single registered
 * instances. The remaining tests cover the shapes of query results (string maps keyed by
 * attitemid, day keys, per-file maps) and the writes done by init, unfreeze and account-to
 * updates, read back through Store.find and Store.load.
 */
package kd.wtc.wtte.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.mservice.api.IAttRecordService;
import kd.wtc.wtte.mservice.api.IExRecordService;
import kd.wtc.wtte.mservice.api.IwtteInfoService;
import kd.wtc.wtte.servicehelper.ServiceFactory;

/** The micro-services as other apps call them: through ServiceFactory, on a small data file. */
class MServiceTest {

    /**
     * JUnit creates a new instance per test and runs these initialisers before the BeforeEach
     * reset, so a service lookup does not depend on the data file.
     */
    private final IAttRecordService attRecordService = ServiceFactory.getService(IAttRecordService.class);
    private final IExRecordService exRecordService = ServiceFactory.getService(IExRecordService.class);
    private final IwtteInfoService wtteInfoService = ServiceFactory.getService(IwtteInfoService.class);

    @BeforeEach
    void load() throws Exception {
        // The init, unfreeze, accountto and existStorage tests write rows, and this reset keeps
        // those writes from reaching later tests.
        Store.reset("/mservice-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * A date-only text gets " 00:00" appended, so "2026-10-01" and "2026-10-01 00:00" give the
     * same Date in the default time zone; a malformed text becomes an IllegalArgumentException
     * carrying that text.
     */
    private static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text.length() == 10 ? text + " 00:00" : text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Builds the item-id set the services take; repeated ids collapse into one.
     */
    private static Set<Long> items(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void serviceFactoryHandsOutOneRegisteredInstance() {
        assertTrue(attRecordService instanceof AttRecordServiceImpl);
        assertTrue(exRecordService instanceof ExRecordServiceImpl);
        assertTrue(wtteInfoService instanceof WtteInfoService);
        // A lookup by simple interface name returns the very object obtained by class, and an
        // unknown name throws with the message asserted below.
        assertSame(wtteInfoService, ServiceFactory.getService("IwtteInfoService"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INoSuchService"));
        assertEquals("INoSuchService对应的服务实现未找到", e.getMessage());
    }

    @Test
    void summaryItemsOfOnePeriodRecordLeaveHistoryOut() {
        // Record 11 with period PP-101-10 yields one row for item 501 with value 25. A null period
        // id throws with a fixed message rather than returning an empty list.
        List<Map<String, String>> items = attRecordService.listSummaryAttItems(11L, "PP-101-10", items(501L));
        assertEquals(1, items.size());
        assertEquals("501", items.get(0).get("attitemid"));
        assertEquals("25", items.get(0).get("value"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> attRecordService.listSummaryAttItems(null, null, items(501L)));
        assertEquals("personAttPeriodId is null.", e.getMessage());
    }

    @Test
    void detailItemsOfOneDayIgnoreTheTimeOfDay() {
        // A 15:30 timestamp still matches that day's rows, giving 8 for item 501 and 1 for item
        // 502; collecting into a map makes row order irrelevant.
        List<Map<String, String>> items = attRecordService.listDetailAttItems(11L, day("2026-10-05 15:30"), items(501L, 502L));
        Map<String, String> values = new HashMap<>();
        items.forEach(item -> values.put(item.get("attitemid"), item.get("value")));
        assertEquals(Map.of("501", "8", "502", "1"), values);
    }

    @Test
    void detailItemsByDateScopeAreKeyedByDay() throws Exception {
        // Only days holding values become keys, written yyyy-MM-dd, so October gives just the 5th
        // and 6th, and the 6th carries 7 for item 501. A start after the end throws.
        Map<String, List<Map<String, String>>> byDay =
                attRecordService.listDetailAttItemsByDateScope(11L, day("2026-10-01"), day("2026-10-31"), items(501L));
        assertEquals(new HashSet<>(Arrays.asList("2026-10-05", "2026-10-06")), byDay.keySet());
        assertEquals("7", byDay.get("2026-10-06").get(0).get("value"));
        assertThrows(RuntimeException.class,
                () -> attRecordService.listDetailAttItemsByDateScope(11L, day("2026-10-31"), day("2026-10-01"), items(501L)));
    }

    @Test
    void exceptionDaysOfAMonthFollowTheAttributeNumbers() throws Exception {
        // The month must be written yyyy-MM; "October" gives an empty list rather than an error,
        // as does an attribute number with no record that month.
        assertEquals(Collections.singletonList("2026-10-05"), exRecordService.getExDateByPersonMonth(11L, "2026-10", "LATE"));
        assertTrue(exRecordService.getExDateByPersonMonth(11L, "2026-10", "EARLY").isEmpty());
        assertTrue(exRecordService.getExDateByPersonMonth(11L, "October", "LATE").isEmpty());
    }

    @Test
    void exceptionsOfADayCarryTheirProcessAndTheShiftCard() {
        // Several exception types go in as one comma-separated string. Each returned map has
        // exType, and processes and shift-card times come back comma-joined; a type with no
        // process gets an empty string, not null.
        List<Map<String, String>> infos = exRecordService.getExInfoByPersonDay(11L, "2026-10-05", "LATE,ABSENT");
        assertEquals(2, infos.size());
        Map<String, String> late = infos.stream().filter(i -> "LATE".equals(i.get("exType"))).findFirst().get();
        assertEquals("09:00", late.get("punchcardPoint"));
        assertEquals("LEAVE,SUPPSIGN", late.get("exProcess"));
        assertEquals("09:00,18:00", late.get("shiftCard"));
        Map<String, String> absent = infos.stream().filter(i -> "ABSENT".equals(i.get("exType"))).findFirst().get();
        assertEquals("", absent.get("exProcess"));
    }

    @Test
    void accountingInfoIsGivenPerFile() throws Exception {
        // File 102 is present with an empty map, since a missing key would make isEmpty throw.
        Map<Long, Map<String, Object>> infos = wtteInfoService.queryAllWtteInfoByFileBoId(Arrays.asList(101L, 102L));
        assertEquals(day("2026-10-31"), infos.get(101L).get("lockto"));
        assertTrue(infos.get(102L).isEmpty());
    }

    @Test
    void initCreatesInfoForThePeopleOfTheFiles() {
        // Init for file 102 creates a wtte_info row with the person's name and status C; an empty
        // list returns false.
        assertTrue(wtteInfoService.initWtteInfoByFileBoId(new ArrayList<>(Collections.singletonList(102L))));
        DynamicObject created = Store.load("wtte_info", new QFilter("fileboid", "=", 102L)).get(0);
        assertEquals("Li Si", created.getString("personname"));
        assertEquals("C", created.getString("status"));
        assertFalse(wtteInfoService.initWtteInfoByFileBoId(new ArrayList<>()));
    }

    @Test
    void unfreezingClearsTheRangeAndMarksThePeriodTotals() {
        // Unfreezing file 101 clears both frozen dates on info 201, sets period total 401's frozen
        // flag to "2" and stores 7, the user value given to RequestContext, as frozenerid.
        assertTrue(wtteInfoService.updateUnFrozenScopeByFileBoId(new ArrayList<>(Collections.singletonList(101L)), 0L, null, null));
        DynamicObject info = Store.find("wtte_info", 201L);
        assertNull(info.getDate("frozenstartdate"));
        assertNull(info.getDate("frozenenddate"));
        assertEquals("2", Store.find("wtctd_attperiodtotal", 401L).getString("frozen"));
        assertEquals(7L, info.getLong("frozenerid"));
    }

    @Test
    void accountedToMovesForwardOnly() throws Exception {
        // Info 201 is stored with accountto 2026-11-10, so 2026-11-01 leaves it unchanged while
        // 2026-11-20 replaces it; for file 102 the given date is stored.
        Map<Long, Date> earlier = new HashMap<>(Map.of(101L, day("2026-11-01")));
        wtteInfoService.updateAccounttoBatchByFileBoId(Collections.singletonList(earlier));
        assertEquals(day("2026-11-10"), Store.find("wtte_info", 201L).getDate("accountto"));
        Map<Long, Date> later = new HashMap<>(Map.of(101L, day("2026-11-20")));
        wtteInfoService.updateAccounttoBatchByFileBoId(Collections.singletonList(later));
        assertEquals(day("2026-11-20"), Store.find("wtte_info", 201L).getDate("accountto"));
        wtteInfoService.updateAccounttoBatchByFileBoId(Collections.singletonList(new HashMap<>(Map.of(102L, day("2026-11-20")))));
        assertEquals(day("2026-11-20"), Store.load("wtte_info", new QFilter("fileboid", "=", 102L)).get(0).getDate("accountto"));
    }

    @Test
    void frozenLockedAndSealedDatesPerFile() throws Exception {
        List<Long> files = Arrays.asList(101L, 102L);
        // Frozen scope maps each file to a start-to-end map, and a file without a scope has no
        // entry. Sealed dates differ: file 102 is present with a null value, so containsKey is
        // true while get returns null.
        Map<Long, Map<Date, Date>> frozen = wtteInfoService.queryFrozenScopeByFileBoIds(files);
        assertEquals(day("2026-10-31"), frozen.get(101L).get(day("2026-10-01")));
        assertNull(frozen.get(102L));
        assertEquals(day("2026-10-31"), wtteInfoService.queryLockToByFileBoIds(files).get(101L));
        Map<Long, Date> sealed = wtteInfoService.queryStorageToByFileBoId(files);
        assertEquals(day("2026-09-30"), sealed.get(101L));
        assertTrue(sealed.containsKey(102L));
        assertNull(sealed.get(102L));
    }

    @Test
    void sumOfAnItemOverADateRange() throws Exception {
        // compareTo is used because BigDecimal.equals would also compare scale. For record 11 and
        // item 501 across October the sums are 15 and 54000; the second call selects rows by the
        // long column attfileid with value 102.
        Map<String, BigDecimal> sums = wtteInfoService.querySumAttitemVal(day("2026-10-01"), day("2026-10-31"), 11L, 501L);
        assertEquals(0, new BigDecimal(15).compareTo(sums.get("sumDay")));
        assertEquals(0, new BigDecimal(54000).compareTo(sums.get("sumSecond")));
        sums = wtteInfoService.querySumAttitemValeByLongValueSign(day("2026-10-01"), day("2026-10-31"), 102L, 501L, "attfileid");
        assertEquals(0, new BigDecimal(6).compareTo(sums.get("sumDay")));
    }

    @Test
    void sealedDataExistsWhileAnyFileIsSealed() {
        // Clearing storageto on info 201 alone turns the result false, so 201 is the only row in
        // the data file with a sealed date.
        assertTrue(wtteInfoService.existStorage());
        DynamicObject info = Store.find("wtte_info", 201L);
        info.set("storageto", null);
        Store.save(info);
        assertFalse(wtteInfoService.existStorage());
    }
}
