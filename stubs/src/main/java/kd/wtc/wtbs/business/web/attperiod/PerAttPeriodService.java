// Replacement of the outside module kd.wtc.wtbs: people's attendance periods, and how far they are stored.
package kd.wtc.wtbs.business.web.attperiod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.wtteinfo.AttPeriodInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttFileInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;

/**
 * A person's attendance period is a wtp_perattperiodreport row: attfileboid (the attendance file),
 * attperiod (the attendance period it lies in; its "name"), perattbegindate..perattenddate (the
 * file's days in it; a file may have several in one period) and maybecultbyparam. A period is
 * stored when it ends on or before the file's storageto (wtte_info, by fileboid); one that ends
 * later is unstored, even when storageto falls inside it. The current user has every permission.
 */
public final class PerAttPeriodService {

    public static final String ENTITY = "wtp_perattperiodreport";

    private static final Comparator<DynamicObject> BY_DAYS = Comparator.comparing((DynamicObject period) -> period.getDate("perattbegindate"),
            Comparator.nullsFirst(Comparator.naturalOrder())).thenComparing(period -> period.getDate("perattenddate"),
            Comparator.nullsLast(Comparator.naturalOrder()));

    private PerAttPeriodService() {
    }

    /**
     * One entry per attendance file that has days in the attendance period, built on its first
     * (isFirstOrLast) or last person period there.
     */
    public static List<PersonAttPeriodInfoVo> queryAllPersonsAttPeriod(Long attPeriodId, boolean isFirstOrLast) {
        List<DynamicObject> inPeriod = Store.load(ENTITY, new QFilter("attperiod", "=", attPeriodId));
        inPeriod.sort(BY_DAYS);
        List<Long> fileBoIds = inPeriod.stream().map(period -> period.getLong("attfileboid")).distinct().collect(Collectors.toList());
        Map<Long, List<DynamicObject>> periods = periodsOfFiles(fileBoIds);
        Map<Long, Date> storageTo = storageTo(fileBoIds);
        List<PersonAttPeriodInfoVo> result = new ArrayList<>(fileBoIds.size());
        for (Long fileBoId : fileBoIds) {
            result.add(personPeriod(fileBoId, periods.get(fileBoId), attPeriodId, isFirstOrLast, storageTo.get(fileBoId)));
        }
        return result;
    }

    /** The entry of one attendance file (by boid) in the attendance period, on its first person period there; null when it has none. */
    public static PersonAttPeriodInfoVo queryOnePersonsAttPeriod(Long attFileId, Long attPeriodId) {
        List<DynamicObject> periods = periodsOfFiles(Collections.singletonList(attFileId)).get(attFileId);
        return periods == null ? null : personPeriod(attFileId, periods, attPeriodId, true, storageTo(Collections.singletonList(attFileId)).get(attFileId));
    }

    /** The earliest unstored and the latest stored period of an attendance file (by boid); null when it has no period. */
    public static AttPeriodInfoVo queryPersonsAttPeriod(long attFileId) {
        List<DynamicObject> periods = periodsOfFiles(Collections.singletonList(attFileId)).get(attFileId);
        if (periods == null) {
            return null;
        }
        Date storageTo = storageTo(Collections.singletonList(attFileId)).get(attFileId);
        DynamicObject earliest = earliestUnstored(periods, storageTo);
        DynamicObject latest = latestStored(periods, storageTo);
        AttPeriodInfoVo info = new AttPeriodInfoVo();
        if (earliest != null) {
            info.setAttPeriodId(String.valueOf(earliest.getPkValue()));
            info.setAttPeriodName(name(earliest));
            info.setEarliestUnStorageStartTime(earliest.getDate("perattbegindate"));
            info.setEarliestUnStorageEndTime(earliest.getDate("perattenddate"));
            info.setMaybeCultByParam(earliest.getBoolean("maybecultbyparam"));
        }
        if (latest != null) {
            info.setLatestAttPeriodName(name(latest));
            info.setLatestStoragedStartTime(latest.getDate("perattbegindate"));
            info.setLatestStoragedEndTime(latest.getDate("perattenddate"));
        }
        info.setLatestAttIsFirstPeriod((latest != null ? latest : earliest) == periods.get(0));
        info.setEarliestHasPermission(true);
        info.setLatestHasPermission(true);
        return info;
    }

    /** The periods of all the attendance person's files (their versions' attperson), by their days. */
    public static List<PerAttPeriodReport> getPerAttPeriodReportByPersonId(long attPersonId) {
        List<Long> fileBoIds = Store.load(AttFileQueryServiceImpl.ENTITY, new QFilter("attperson", "=", attPersonId)).stream()
                .map(version -> version.getLong("boid")).distinct().collect(Collectors.toList());
        List<DynamicObject> periods = Store.load(ENTITY, new QFilter("attfileboid", "in", fileBoIds));
        periods.sort(BY_DAYS);
        return periods.stream().map(period -> new PerAttPeriodReport(String.valueOf(period.getPkValue()), period.getLong("attperiod"),
                period.getDate("perattbegindate"), period.getDate("perattenddate"))).collect(Collectors.toList());
    }

    /**
     * For each attendance person, each of their files with days in the attendance period: the file
     * version in effect on the first of those days (else the current one) and that period.
     */
    public static List<PersonAttFileInfoVo> queryPersonAttFileInfo(List<Long> personIds, Long attPeriodId) {
        List<PersonAttFileInfoVo> result = new ArrayList<>();
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy-MM");
        for (Long personId : personIds) {
            List<DynamicObject> versions = Store.load(AttFileQueryServiceImpl.ENTITY, new QFilter("attperson", "=", personId));
            List<Long> fileBoIds = versions.stream().map(version -> version.getLong("boid")).distinct().collect(Collectors.toList());
            List<DynamicObject> inPeriod = Store.load(ENTITY, new QFilter("attfileboid", "in", fileBoIds), new QFilter("attperiod", "=", attPeriodId));
            inPeriod.sort(BY_DAYS);
            Map<Long, DynamicObject> firstOfFile = new LinkedHashMap<>();
            inPeriod.forEach(period -> firstOfFile.putIfAbsent(period.getLong("attfileboid"), period));
            firstOfFile.forEach((fileBoId, period) -> {
                Date begin = period.getDate("perattbegindate");
                DynamicObject version = versions.stream().filter(one -> Objects.equals(one.getLong("boid"), fileBoId) && inEffect(one, begin))
                        .findFirst().orElseGet(() -> currentVersion(fileBoId));
                PersonAttFileInfoVo info = new PersonAttFileInfoVo();
                if (version != null) {
                    info.setPersonName(version.getString("attperson.name"));
                    info.setPersonNumber(version.getString("attperson.number"));
                    info.setOrgName(version.getString("org.name"));
                    info.setCompanyName(version.getString("company.name"));
                    info.setAdminOrg(version.getString("adminorg.name"));
                    info.setPosition(version.getString("position.name"));
                    info.setJob(version.getString("job.name"));
                }
                info.setAttPeriodName(name(period));
                info.setAttPeriodStartTime(begin);
                Date end = period.getDate("perattenddate");
                info.setAttPeriodEndTime(end);
                info.setYears(end == null ? (begin == null ? null : yearMonth.format(begin)) : yearMonth.format(end));
                result.add(info);
            });
        }
        return result;
    }

    private static PersonAttPeriodInfoVo personPeriod(Long fileBoId, List<DynamicObject> periods, Long attPeriodId, boolean first, Date storageTo) {
        List<DynamicObject> here = periods.stream().filter(period -> Objects.equals(period.getLong("attperiod"), attPeriodId)).collect(Collectors.toList());
        if (here.isEmpty()) {
            return null;
        }
        DynamicObject chosen = first ? here.get(0) : here.get(here.size() - 1);
        DynamicObject earliest = earliestUnstored(periods, storageTo);
        DynamicObject latest = latestStored(periods, storageTo);
        DynamicObject file = currentVersion(fileBoId);
        PersonAttPeriodInfoVo info = new PersonAttPeriodInfoVo();
        info.setFileBoId(fileBoId);
        if (file != null) {
            info.setPersonId(file.getLong("attperson"));
            info.setPersonName(file.getString("attperson.name"));
            info.setPersonNo(file.getString("attperson.number"));
        }
        if (earliest == chosen) {
            info.setEarliestUnStorageId(String.valueOf(chosen.getPkValue()));
            info.setEarliestUnStorageStartTime(chosen.getDate("perattbegindate"));
            info.setEarliestUnStorageEndTime(chosen.getDate("perattenddate"));
        }
        if (latest == chosen) {
            info.setLatestStorageStartTime(chosen.getDate("perattbegindate"));
            info.setLatestStorageEndTime(chosen.getDate("perattenddate"));
        }
        info.setLatestAttIsFirstPeriod((latest != null ? latest : earliest) == periods.get(0));
        info.setMinStartTime(here.stream().map(period -> period.getDate("perattbegindate")).filter(Objects::nonNull).min(Date::compareTo).orElse(null));
        info.setMaxEndTime(here.stream().map(period -> period.getDate("perattenddate")).filter(Objects::nonNull).max(Date::compareTo).orElse(null));
        info.setMaybeCultByParam(chosen.getBoolean("maybecultbyparam"));
        info.setEarliestHasPermission(true);
        info.setLatestHasPermission(true);
        info.setCurrentHasPermission(true);
        return info;
    }

    /** The person periods of each file that has any, by their days. */
    private static Map<Long, List<DynamicObject>> periodsOfFiles(Collection<Long> fileBoIds) {
        List<DynamicObject> periods = Store.load(ENTITY, new QFilter("attfileboid", "in", fileBoIds));
        periods.sort(BY_DAYS);
        return periods.stream().collect(Collectors.groupingBy(period -> period.getLong("attfileboid"), LinkedHashMap::new, Collectors.toList()));
    }

    private static Map<Long, Date> storageTo(Collection<Long> fileBoIds) {
        Map<Long, Date> result = new HashMap<>(fileBoIds.size());
        for (DynamicObject info : Store.load("wtte_info", new QFilter("fileboid", "in", fileBoIds))) {
            result.put(info.getLong("fileboid"), info.getDate("storageto"));
        }
        return result;
    }

    private static boolean stored(DynamicObject period, Date storageTo) {
        Date end = period.getDate("perattenddate");
        return storageTo != null && end != null && !end.after(storageTo);
    }

    private static DynamicObject earliestUnstored(List<DynamicObject> periods, Date storageTo) {
        return periods.stream().filter(period -> !stored(period, storageTo)).findFirst().orElse(null);
    }

    private static DynamicObject latestStored(List<DynamicObject> periods, Date storageTo) {
        DynamicObject latest = null;
        for (DynamicObject period : periods) {
            latest = stored(period, storageTo) ? period : latest;
        }
        return latest;
    }

    private static String name(DynamicObject period) {
        String name = period.getString("attperiod.name");
        return name.isEmpty() ? null : name;
    }

    private static boolean inEffect(DynamicObject version, Date day) {
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        return day != null && (bsed == null || !bsed.after(day)) && (bsled == null || !bsled.before(day));
    }

    /** The file's current version, else the one that starts last. */
    private static DynamicObject currentVersion(Long fileBoId) {
        return Store.load(AttFileQueryServiceImpl.ENTITY, new QFilter("boid", "=", fileBoId)).stream()
                .max(Comparator.comparing((DynamicObject version) -> version.getBoolean("iscurrentversion"))
                        .thenComparing(version -> version.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .orElse(null);
    }
}
