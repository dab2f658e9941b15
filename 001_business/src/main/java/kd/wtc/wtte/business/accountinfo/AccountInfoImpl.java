/*
 * Maintains each person's attendance accounting record in wtte_info (frozen range, lock date,
 * storage date, account date) and keeps the matching wtctd_attperiodtotal summary rows in step.
 * Each update path works in the same order. It loads the existing wtte_info rows for the given
 * file boids and appends new rows for boids that have none. It writes the operation's fields with
 * the current user and time, saves, then recalculates the "1"/"2"/"3" status codes on the summary
 * rows and updates the rows it changed. Lock and unlock also call the wtp period service, and
 * per-person period queries are passed straight to PerAttPeriodService.
 */
package kd.wtc.wtte.business.accountinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodService;
import kd.wtc.wtbs.common.model.wtteinfo.AttPeriodInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttFileInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description // 核算信息实现类
 */
public class AccountInfoImpl implements IAccountInfo {

    /**
     * Single shared instance; the constructor is private, so this field and getInstance are the
     * only way to reach the object.
     */
    public static final AccountInfoImpl INSTANCE = new AccountInfoImpl();
    /**
     * Summary-table helper used by updateAttperiodTotalDynamicObjByFileBoId and queryAttPeriod;
     * reportState builds its own local helper for the same entity instead.
     */
    private final HRBaseServiceHelper attperiodtotalHelper = new HRBaseServiceHelper("wtctd_attperiodtotal");

    private AccountInfoImpl(){}

    public static AccountInfoImpl getInstance(){
        return INSTANCE;
    }

    /**
     * 解析操作类型，因为有解锁解冻解封存
     */
    private static String parseOperType(String param) {
        // Folds paired operation codes onto the status field name used in the summary table, e.g.
        // "unlockto" becomes "lock" and "storageto" becomes "storage"; any other code, such as
        // "confirmto", is returned unchanged.
        String operaKey;
        if (StringUtils.equalsAny(param, "frozen", "unfrozen")) {
            operaKey = "frozen";
        } else if (StringUtils.equalsAny(param, "lockto", "unlockto")) {
            operaKey = "lock";
        } else if (StringUtils.equalsAny(param, "storageto", "unstorageto")) {
            operaKey = "storage";
        } else {
            operaKey = param;
        }
        return operaKey;
    }

    /**
     * 获取冻结日期
     *
     * @param fileBoIds 人员信息boid
     * @return 人员boid：冻结的开始，结束时间
     */
    @Override
    public Map<Long, Map<Date, Date>> queryFrozenScopeByFileBoId(List<Long> fileBoIds) {
        // Deduplicates and copies into a mutable list, because found ids are removed from it
        // below; the caller's list is not modified.
        fileBoIds = new ArrayList<>(new HashSet<>(fileBoIds));
        Map<Long, Map<Date, Date>> res = new HashMap<>(16);
        String fields = "frozenstartdate,frozenenddate";
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_info");
        DynamicObject[] dObjects = hrBaseServiceHelper.queryOriginalArray("fileboid," + fields, new QFilter[]{
                new QFilter("fileboid", "in", fileBoIds),
        });
        for (DynamicObject dynamicObject : dObjects) {
            // The inner map holds a single start-to-end entry; either date may be null, which
            // HashMap accepts as key or value.
            Map<Date, Date> dateMap = new HashMap<>(16);
            dateMap.put(dynamicObject.getDate("frozenstartdate"), dynamicObject.getDate("frozenenddate"));
            // If several rows share a fileboid, the last one read overwrites the earlier ones.
            res.put(dynamicObject.getLong("fileboid"), dateMap);
            // getLong returns a primitive long, which cannot narrow to int, so it is boxed and
            // List.remove(Object) removes the id rather than an index.
            fileBoIds.remove(dynamicObject.getLong("fileboid"));
        }
        // Ids left over had no wtte_info row and map to null, so every requested id appears as a
        // key; e.g. input [5, 5, 7] with a row only for 5 gives {5: {start: end}, 7: null}.
        for (Long fileBoId : fileBoIds) {
            res.put(fileBoId, null);
        }
        return res;
    }

    /**
     * 更新冻结范围
     *
     * @param map       人员考勤档案boid：冻结起止时间
     * @param attPeriod 考勤期间
     * @param startDate 冻结开始日期
     * @param endDate   冻结结束日期
     */
    @Override
    public void updateFrozenScopeByFileBoId(Map<Long, Map<String, Object>> map, Long attPeriod, Date startDate, Date endDate) {
        // Freezing records the operator on the summary rows (hasOperId true); the per-boid field
        // maps supply the new frozen dates.
        updateWtteinfoByFileBoId("frozen", map, true, startDate, endDate, attPeriod);
    }

    /**
     * 解冻指定人员档案
     */
    @Override
    public void updateUnFrozenScopeByFileBoId(List<Long> fileBoIds, Long attPeriod, Date startDate, Date endDate) {
        // A null or empty list returns before any query or save.
        if (CollectionUtils.isEmpty(fileBoIds)) {
            return;
        }
        Map<Long, Map<String, Object>> map = paramInit(fileBoIds);
        // hasOperId is false here, so the summary rows get no operator stamp, although
        // updateByState still stamps frozenerid and frozentime on wtte_info.
        updateWtteinfoByFileBoId("unfrozen", map, false, startDate, endDate, attPeriod);
    }

    /**
     * Maps every id to one shared field map that clears both frozen dates and sets
     * maybecultbyparam to false; changing the map for one id changes it for all. It has no
     * attperattperiodid key, so queryAttPeriod adds no period filter and the frozen branch of
     * updateAttperiodtotalList compares against null.
     */
    public Map<Long, Map<String, Object>> paramInit(List<Long> ids) {
        Map<Long, Map<String, Object>> map = new HashMap<>(16);
        Map<String, Object> fieldMap = new HashMap<>(16);
        fieldMap.put("frozenstartdate", null);
        fieldMap.put("frozenenddate", null);
        fieldMap.put("maybecultbyparam", Boolean.FALSE);
        for (Long fileBoId : ids) {
            map.put(fileBoId, fieldMap);
        }
        return map;
    }

    /**
     * 获取人员考勤身份流动数据
     *
     * @param isFirstOrLast 首条还是末条
     * @param attPeriodId   考勤期间
     * @return 人员考勤身份流动数据
     */
    @Override
    public List<PersonAttPeriodInfoVo> queryAllPersonsAttPeriod(Long attPeriodId, boolean isFirstOrLast) {
        // Passes straight through to PerAttPeriodService; isFirstOrLast selects the first or the
        // last movement record.
        return PerAttPeriodService.queryAllPersonsAttPeriod(attPeriodId, isFirstOrLast);
    }

    /**
     * 获取考勤期间中人员考勤身份流动信息
     *
     * @param attFileId     考勤档案id
     * @param attPeriodId   考勤期间id
     * @return 该考勤期间的人员考勤身份流动信息
     */
    @Override
    public PersonAttPeriodInfoVo queryOnePersonsAttPeriod(Long attFileId, Long attPeriodId) {
        return PerAttPeriodService.queryOnePersonsAttPeriod(attFileId, attPeriodId);
    }

    /**
     * 查询指定人员档案的考勤期间信息
     */
    @Override
    public AttPeriodInfoVo queryPersonsAttPeriod(long attFileId) {
        return PerAttPeriodService.queryPersonsAttPeriod(attFileId);
    }

    /**
     * 根据人员Id和期间Id获取人员档案拓展信息
     */
    @Override
    public List<PersonAttFileInfoVo> queryPersonAttFileInfo(List<Long> personIds, Long attPeriodId){
        return PerAttPeriodService.queryPersonAttFileInfo(personIds, attPeriodId);
    }

    /**
     * 修改选择的人员考勤档案字段lockto
     * @param map fileboid:lockto
     * @param attPeriod 考勤期间
     * @param startDate 锁定的开始日期
     * @param endDate   锁定的结束日期
     */
    @Override
    public void updateLockToByFileBoId(Map<Long, Map<String, Object>> map, Long attPeriod, Date startDate, Date endDate) {
        // wtte_info is written first; then the file boids (the map keys) are passed as a new list
        // with a null second argument to the wtp quoteAttPeriod service.
        updateWtteinfoByFileBoId("lockto", map, true, startDate, endDate, attPeriod);
        // 引用考勤期间
        WTCServiceHelper.invokeBizService("wtc", "wtp", "IPeriodService", "quoteAttPeriod"
                , new Object[]{new ArrayList<>(map.keySet()), null});
    }

    /**
     * 修改选择的人员考勤档案字段unlockto
     */
    @Override
    public void updateUnlockToByFileBoId(Map<Long, Map<String, Object>> map, Long attPeriod, Date startDate, Date endDate) {
        // Mirrors updateLockToByFileBoId: writes the unlock date, then asks the wtp service to
        // unquote periods for the same boids.
        updateWtteinfoByFileBoId("unlockto", map, true, startDate, endDate, attPeriod);
        // 取消引用考勤期间
        WTCServiceHelper.invokeBizService("wtc", "wtp", "IPeriodService", "unQuoteAttPeriod"
                , new Object[]{new ArrayList<>(map.keySet()), null});

    }

    /**
     * 修改选择的人员考勤档案字段storageto
     */
    @Override
    public void updateStoragetoByFileBoId(Map<Long, Map<String, Object>> map, Long attPeriod, Date startDate, Date endDate, boolean failExe) {
        // Delegates with the operator recorded; the storage date for each boid is read from its
        // field map under "storageto".
        updateWtteinfoByFileBoId("storageto", map, true, startDate, endDate, attPeriod);
    }

    /**
     * 修改选择的人员考勤档案字段unstorageto
     */
    @Override
    public void updateUnstoragetoByFileBoId(Map<Long, Map<String, Object>> map, Long attPeriod, Date startDate, Date endDate, boolean failExe) {
        updateWtteinfoByFileBoId("unstorageto", map, true, startDate, endDate, attPeriod);
    }

    @Override
    public void updateAccounttoByFileBoId(List<Map<Long, Date>> mapList) {
        // Each map is handled separately. Current account dates are queried and an entry is
        // dropped when its new date is earlier than the stored one, so the account date never
        // moves backwards. E.g. stored 31 Mar with new 15 Mar is dropped; new 30 Apr is kept; an
        // equal date is kept, since before is false.
        for (Map<Long, Date> map : mapList) {
            Map<Long, Date> res = queryAccounttoByFileBoId(new ArrayList<>(map.keySet()));
            // Iterates over a copy of the entries so that map.remove inside the loop does not
            // disturb the iteration.
            Set<Map.Entry<Long, Date>> entrySet = new HashSet<>(map.entrySet());
            for (Map.Entry<Long, Date> entry : entrySet) {
                Long fileBoId = entry.getKey();
                if (res.get(fileBoId) != null) {
                    if (map.get(fileBoId).before(res.get(fileBoId))) {
                        map.remove(fileBoId);
                    }
                }
            }
            // A raw copy is passed to the public four-argument overload with no reset dates and no
            // operator recording.
            updateWtteinfoByFileBoId("accountto", new HashMap(map), null, false);
        }
    }


    /**
     * 统一更新wtte_info的对象
     *
     * @param param           ("frozen","unfrozen","lockto","unLockto","storageto","unstorageto")
     * @param map             personid:日期或者是数据的详细map
     * @param resetDateParam  是否重置日期（参数需要有日期时需要传一个）
     * @param hasOperId       操作人（只有某些操作有操作人）
     */
    @Override
    public void updateWtteinfoByFileBoId(String param, Map<Long, Object> map, Map<Long, Date> resetDateParam, boolean hasOperId) {
        // An empty map returns with nothing loaded or saved.
        if (map.size() == 0) {
            return;
        }
        // 核算截止 考勤期间信息
        List<Long> fileBoId = new ArrayList<>(map.keySet());//人员档案id
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_info");
        // Loads full data objects here, unlike the private overload, which queries only
        // WTTE_INFO_PARAMS.
        DynamicObject[] dObjects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("fileboid", "in", fileBoId)
        }); //人员考勤信息表
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(dObjects));
        //更新人员考勤档案信息
        for (DynamicObject dynamicObject : dObjects) {
            // Removing ids that already have a row leaves only the boids that need new rows.
            fileBoId.remove(dynamicObject.getLong("fileboid"));
        }
        //如果该人员档案id在考勤档案不存在，则新加该数据
        list.addAll(initWtteInfoFileBoId(fileBoId));

        for (DynamicObject dynamicObject : list) {
            // The operation code itself is the field name written, e.g. "accountto" stores each
            // boid's value into the accountto field.
            dynamicObject.set(param, map.get(dynamicObject.getLong("fileboid")));
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());

        }
        // Saves before reportState so the wtte_info change is persisted before any summary status
        // is recalculated.
        operSaveWtteInfo(list);
        reportState(param, map, hasOperId, "fileboid");
    }

    @Override
    public boolean existStorage() {
        // True when at least one wtte_info row has a storage date set.
        return WTTE_INFO_SERVICE_HELPER.isExists(new QFilter("storageto", "is not null", null));
    }

    /**
     * 维护操作信息和更新考核期间汇总表中状态
     */
    private void reportState(String param, Map<Long, Object> map, boolean hasOperId, String queryKey) {

        // Only codes listed in OPERBUTTONS touch the summary table; any other code stops here
        // after the wtte_info save.
        if (!OPERBUTTONS.contains(param)) {
            return;
        }
        HRBaseServiceHelper attperiodtotalHelper = new HRBaseServiceHelper("wtctd_attperiodtotal");
        List<Long> ids = new ArrayList<>(map.keySet());
        List<DynamicObject> dyObjList = new ArrayList<>();
        List<String> queryParams = new ArrayList<>(Arrays.asList(
                "modifier", "personid", "attfileid", "perattperiodid",
                "frozen", "frozenerid", "frozentime",
                "lock", "lockerid", "locktime",
                "storage", "storageerid", "storagetime",
                "confirm", "confirmtime", "confirmerid"));
        DynamicObject[] attperiodtotalObjs = attperiodtotalHelper.query(String.join(",", queryParams),
                new QFilter[]{new QFilter(queryKey, "in", ids)});
        // One timestamp is shared by every summary row stamped in this call.
        Date time = new Date();
        for (DynamicObject dynamicObject : attperiodtotalObjs) {
            if (hasOperId) {
                addOperInfo(param, dynamicObject, time);
            }
            long personid = dynamicObject.getLong("personid.id");
            // The value is looked up by the summary row's personid and cast to Date; a missing key
            // yields null, which updateAttperiodtotalList maps to status "2".
            Date date = (Date) map.get(personid);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());

            // Only lockto, storageto and confirmto change a status. For other codes the row may
            // still get operator info and modifier, but it is never added to dyObjList, so those
            // changes are not written.
            switch (param) {
                case "lockto":
                    updateAttperiodtotalList("lock", dyObjList, date, dynamicObject);
                    break;
                case "storageto":
                    updateAttperiodtotalList("storage", dyObjList, date, dynamicObject);
                    break;
                case "confirmto":
                    updateAttperiodtotalList("confirm", dyObjList, date, dynamicObject);
                    break;
                default:
                    break;
            }

        }
        // Writes only the rows whose status actually changed, and only for the three
        // status-changing codes.
        if (Arrays.asList("lockto", "storageto", "confirmto").contains(param) && dyObjList.size() > 0) {
            attperiodtotalHelper.update(dyObjList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据更新的日期更改 考核期间汇总表的状态
     */
    private void updateAttperiodtotalList(String operaKey, List<DynamicObject> dyObjList, Date date, DynamicObject dynamicObject) {
        // Status rules: a null date or a null period end gives "2"; date on or after the period
        // end gives "1"; date inside the period gives "3"; a date before the period start leaves
        // the status untouched. E.g. for a 1–31 Mar period, 15 Mar gives "3", 31 Mar gives "1" and
        // 28 Feb changes nothing. Each row is queued only when its value differs.
        Date enddate = dynamicObject.getDate("perattperiodid.enddate");
        Date startdate = dynamicObject.getDate("perattperiodid.begindate");
        if (date == null || enddate == null) {
            if (!"2".equals(dynamicObject.getString(operaKey))) {
                dynamicObject.set(operaKey, "2");
                dyObjList.add(dynamicObject);
            }
        } else if (date.compareTo(enddate) >= 0) {
            if (!"1".equals(dynamicObject.getString(operaKey))) {
                dynamicObject.set(operaKey, "1");
                dyObjList.add(dynamicObject);
            }
        } else if (startdate != null && date.compareTo(startdate) >= 0) {
            if (!"3".equals(dynamicObject.getString(operaKey))) {
                dynamicObject.set(operaKey, "3");
                dyObjList.add(dynamicObject);
            }
        }
    }

    /**
     * 根据boid，更新wtte_info里的数据
     *
     * @param param           (frozen, unfrozen, lockto, unLockto, storageto, unstorageto)
     * @param map             fileboid：日期或者是数据的详细map
     * @param hasOperId       操作人（只有某些操作有操作人）
     * @param startDate       开始日期
     * @param endDate         结束日期
     * @param periodId        考勤期间ID
     * 根据人员档案id判断wtte_info里是否有数据，有：更新该数据；无：初始化全新数据，并且更新考核期间汇总表的状态
     */
    private void updateWtteinfoByFileBoId(String param, Map<Long, Map<String, Object>> map, boolean hasOperId, Date startDate, Date endDate, Long periodId) {
        // An empty map returns before any query, save or summary update.
        if (map.size() == 0) {
            return;
        }
        // 核算截止 考勤期间信息
        List<Long> fileBoIds = new ArrayList<>(map.keySet());

        // Only the WTTE_INFO_PARAMS fields are read, so only those fields are available to
        // updateByState on existing rows.
        DynamicObject[] dObjects = WTTE_INFO_SERVICE_HELPER.query(String.join(",", WTTE_INFO_PARAMS), new QFilter[]{
                new QFilter("fileboid", "in", fileBoIds)
        }); //人员考勤信息表
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(dObjects));
        //更新人员考勤档案信息
        for (DynamicObject dynamicObject : dObjects) {
            fileBoIds.remove(dynamicObject.getLong("fileboid"));
        }

        //如果该人员档案id在考勤档案不存在，则新加该数据
        list.addAll(initWtteInfoFileBoId(fileBoIds));

        // One user id and one timestamp serve every row, and the same timestamp is passed on so
        // wtte_info and the summary carry identical operation times.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : list) {
            // The field map is found by boid, so existing and newly initialised rows are updated
            // the same way.
            Map<String, Object> fieldMap = map.get(dynamicObject.getLong("fileboid"));
            updateByState(param, currUserId, now, dynamicObject, fieldMap);
        }
        // wtte_info is saved before the summary rows are recalculated.
        saveWtteInfo(list);
        reportStateByFileBoId(param, map, hasOperId, startDate, endDate, periodId, now);
    }

    /**
     * @param param         操作code
     * @param currUserId    操作人
     * @param now           操作时间
     * @param dynamicObject wtte_info dynamicObject
     * @param fieldMap      (参数)
     */
    private void updateByState(String param, long currUserId, Date now, DynamicObject dynamicObject, Map<String, Object> fieldMap) {
        // Codes not handled by this switch leave the row unchanged except for modifier, which is
        // set after the switch.
        switch (param) {
            case "unfrozen":
            case "frozen":
                dynamicObject.set("frozenerid", currUserId);
                dynamicObject.set("frozentime", now);
                dynamicObject.set("maybecultbyparam", fieldMap.get("maybecultbyparam"));
                dynamicObject.set("frozenstartdate", fieldMap.get("frozenstartdate"));
                dynamicObject.set("frozenenddate", fieldMap.get("frozenenddate"));
                break;
            case "lockto":
            case "unlockto":
                dynamicObject.set("lockerid", currUserId);
                dynamicObject.set("locktime", now);
                // The lock date is read from the key equal to the operation code, so an unlock
                // field map must carry its date under "unlockto"; lockaction records which of the
                // two was applied.
                dynamicObject.set("lockto", fieldMap.get(param));
                dynamicObject.set("lockaction", param);
                break;
            case "storageto":
                //封存操作会影响已锁定日期和冻结日期
                Date storageTo = (Date) fieldMap.get("storageto");
                // Storing clears maybecultbyparam and any frozen range on the row, stamping
                // frozentime when a range was cleared.
                dynamicObject.set("maybecultbyparam", false);
                if (dynamicObject.getDate("frozenstartdate") != null || dynamicObject.getDate("frozenenddate") != null) {
                    dynamicObject.set("frozenstartdate", null);
                    dynamicObject.set("frozenenddate", null);
                    dynamicObject.set("frozentime", now);
                }
                Date oldLockTo = dynamicObject.getDate("lockto");
                // When there is no lock date or it is earlier than the storage date, the lock date
                // is raised to the storage date and both lock and storage operator and time are
                // written. Otherwise control falls into the unstorageto case, which writes only
                // the storage fields. E.g. lockto 31 Mar with storageTo 28 Feb keeps 31 Mar and
                // stores 28 Feb.
                if (oldLockTo == null || oldLockTo.before(storageTo)) {
                    dynamicObject.set("lockto", storageTo);
                    dynamicObject.set("locktime", now);
                    dynamicObject.set("lockerid", currUserId);
                    dynamicObject.set("storageerid", currUserId);
                    dynamicObject.set("storagetime", now);
                    dynamicObject.set("storageto", fieldMap.get("storageto"));
                    break;
                }
            // Reached directly for unstorage or by fall-through from storageto when the existing
            // lock date is already at or after the storage date.
            case "unstorageto":
                dynamicObject.set("storageerid", currUserId);
                dynamicObject.set("storagetime", now);
                dynamicObject.set("storageto", fieldMap.get("storageto"));
                break;
        }
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
    }

    /**
     * 最后的维护考核期间汇总表中状态
     */
    private void reportStateByFileBoId(String operate, Map<Long, Map<String, Object>> map, boolean hasOperId, Date startDate, Date endDate, Long periodId, Date now) {
        // Operation codes outside OPERBUTTONS leave the summary table untouched.
        if (!OPERBUTTONS.contains(operate)) {
            return;
        }
        updateAttperiodTotalDynamicObjByFileBoId(operate, map, hasOperId, startDate, endDate, periodId, now);
    }

    /**
     * 将考核期间汇总表更新为通过档案更新的状态
     *
     * @param operate   操作的类名称（冻结、锁定等）
     * @param map       人员档案id：更新的参数（日期等）
     * @param hasOperId 是否记录操作人
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param periodId  考勤期间id
     * @param now       现在的时间
     */
    private void updateAttperiodTotalDynamicObjByFileBoId(String operate, Map<Long, Map<String, Object>> map,
                                                          boolean hasOperId, Date startDate, Date endDate, Long periodId, Date now) {
        List<Long> fileBoIdList = new ArrayList<>(map.keySet());
        List<DynamicObject> dyObjList = new ArrayList<>();
        Collection<Map<String, Object>> values = map.values();
        //选择有数据的个人档案
        QFilter qFilter = new QFilter("attfileid", "in", fileBoIdList).and(
                new QFilter("ishis", "=", Boolean.FALSE));
        // queryAttPeriod adds conditions specific to the operation before the query runs.
        DynamicObject[] attperiodtotalObjs = queryAttPeriod(operate, startDate, endDate, periodId, values, qFilter);
        for (DynamicObject dynamicObject : attperiodtotalObjs) {
            if (hasOperId) {
                addOperInfo(operate, dynamicObject, now);
            }
            // The summary row is mapped back to its parameters through the boid of its attendance
            // file.
            Long fileBoId = dynamicObject.getLong("attfileid.boid");
            Map<String, Object> fieldMap = map.get(fileBoId);
            updateAttperiodtotalList(operate, dyObjList, fieldMap, dynamicObject, now);
        }
        // Only the six file-level operation codes write back, and only when at least one row was
        // queued.
        if (Arrays.asList("frozen", "unfrozen", "lockto", "unlockto", "storageto", "unstorageto").contains(operate)
                && dyObjList.size() > 0) {
            attperiodtotalHelper.update(dyObjList.toArray(new DynamicObject[0]));
        }
    }

    private DynamicObject[] queryAttPeriod(String operate, Date startDate, Date endDate, Long periodId,
                                           Collection<Map<String, Object>> values,
                                           QFilter qFilter) {
        // Freezing and unfreezing narrow the rows to the attperattperiodid values supplied in the
        // field maps, if any were supplied.
        if (StringUtils.equalsAny(operate, "frozen", "unfrozen")) {
            List<String> attPerAttPeriodIds = values.stream().map(element -> (String) element.get("attperattperiodid")).filter(
                            Objects::nonNull)
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(attPerAttPeriodIds)) {
                qFilter.and(new QFilter("attperattperiodid", "in", attPerAttPeriodIds));
            }
        } else if ("storageto".equals(operate)) {
            if (endDate != null) {
                qFilter.and(new QFilter("perperiodbegindate", "<=", endDate));
            }
            qFilter.and(new QFilter("storage", "=", "2"));
        } else if ("unstorageto".equals(operate)) {
            if (startDate != null) {
                qFilter.and(new QFilter("perperiodenddate", ">", startDate));
            }
            qFilter.and(new QFilter("storage", "=", "1"));
        } else if ("lockto".equals(operate)) {
            if (endDate != null) {
                qFilter.and("perperiodbegindate", "<=", endDate);
            }
            qFilter.and(new QFilter("lock", "!=", "1"));
        } else if ("unlockto".equals(operate)) {
            if (startDate != null) {
                qFilter.and("perperiodenddate", ">=", startDate);
            }
            qFilter.and(new QFilter("lock", "!=", "2"));
        }
        // A period id of 0 is treated the same as null, so no period restriction is added.
        if (periodId != null && periodId != 0) {
            qFilter.and(new QFilter("perattperiodid", "=", periodId));
        }
        // These fields cover everything addOperInfo and updateAttperiodtotalList read or write on
        // the summary rows.
        List<String> queryParams = new ArrayList<>(Arrays.asList(
                "modifier", "personid", "attfileid", "perattperiodid", "attperattperiodid",
                "perperiodbegindate", "perperiodenddate",
                "frozen", "frozenerid", "frozentime",
                "lock", "lockerid", "locktime",
                "storage", "storageerid", "storagetime",
                "confirm", "confirmtime", "confirmerid"));
        return attperiodtotalHelper.query(String.join(",", queryParams), new QFilter[]{qFilter});
    }



    /**
     * 考勤统计页面打点记录操作痕迹
     *
     * @param operKey       操作类型
     * @param dynamicObject 考核期间汇总表记录
     * @param time          操作时间
     */
    @Override
    public void addOperInfo(String operKey, DynamicObject dynamicObject, Date time) {
        // Stamps the operation time and current user on the summary row; codes not listed here
        // leave it unchanged.
        switch (operKey) {
            case "frozen":
            case "unfrozen": {
                dynamicObject.set("frozentime", time);
                dynamicObject.set("frozenerid", RequestContext.get().getCurrUserId());
                break;
            }
            case "lockto":
            case "unlockto": {
                dynamicObject.set("locktime", time);
                dynamicObject.set("lockerid", RequestContext.get().getCurrUserId());
                break;
            }
            case "storageto": {
                String frozen = dynamicObject.getString("frozen");
                String locked = dynamicObject.getString("lock");
                // 封存时，将解冻解锁的操作痕迹，打点到【冻结】和【锁定】字段上
                if (StringUtils.equals("1", frozen)) {
                    dynamicObject.set("frozen", "2");
                    dynamicObject.set("frozentime", time);
                    dynamicObject.set("frozenerid", RequestContext.get().getCurrUserId());
                }
                // Storage makes the row fully locked ("1") if it was not already.
                if (!StringUtils.equals(locked, "1")) {
                    dynamicObject.set("lock", "1");
                    dynamicObject.set("locktime", time);
                    dynamicObject.set("lockerid", RequestContext.get().getCurrUserId());
                }
            }
            // Reached directly for unstorage or by fall-through from storageto, so both stamp the
            // storage time and operator.
            case "unstorageto": {
                dynamicObject.set("storagetime", time);
                dynamicObject.set("storageerid", RequestContext.get().getCurrUserId());
                break;
            }
            case "confirmto": {
                dynamicObject.set("confirmtime", time);
                dynamicObject.set("confirmerid", RequestContext.get().getCurrUserId());
                break;
            }
        }
    }


    /**
     * 根据更新的日期更改 考核期间汇总表的状态
     */
    private void updateAttperiodtotalList(String param, List<DynamicObject> dyObjList, Map<String, Object> fieldMap,
                                          DynamicObject dynamicObject, Date now) {
        // 期间结束时间
        Date perPeriodEndDate = dynamicObject.getDate("perperiodenddate");
        // 期间开始时间
        Date perPeriodStartDate = dynamicObject.getDate("perperiodbegindate");
        // 统一为 frozen \ lock \ storage 操作类型
        String operaKey = parseOperType(param);
        // 应考核期间的考勤期间，人员考勤核算信息表中
        String rpeAttperiodId = dynamicObject.getString("attperattperiodid");
        // 考勤期间记录的考勤期间，人员档案中
        String perattPeriodId = (String) fieldMap.get("attperattperiodid");
        // Frozen status depends only on whether the row's attperattperiodid equals the one in the
        // field map. Equal gives "1", different gives "2". With paramInit maps, which carry no id,
        // a row with a non-null id becomes "2".
        if ("frozen".equals(operaKey)) {
            // 人员当前绑定考勤期间是否为应考核期间
            boolean isCurrentPeriod = StringUtils.equals(rpeAttperiodId, perattPeriodId);
            // 人员当前绑定考勤期间为应考核期间、且冻结状态不是“冻结“，则状态更新为"冻结"
            if (isCurrentPeriod && !"1".equals(dynamicObject.getString(operaKey))) {
                dynamicObject.set(operaKey, "1");
                dyObjList.add(dynamicObject);
            } else if (!isCurrentPeriod && !"2".equals(dynamicObject.getString(operaKey))) {
                dynamicObject.set(operaKey, "2");
                dyObjList.add(dynamicObject);
            }
        } else if ("storage".equals(operaKey)) {
            // Storage status is decided only when the period end date is known. A storage date on
            // or after the end gives "1" and also forces the lock status to full ("1"). A null or
            // earlier date gives "2". E.g. end 31 Mar: 31 Mar gives "1" and 30 Mar gives "2".
            Date date = (Date) fieldMap.get("storageto");
            if (perPeriodEndDate != null) {
                boolean checkStorage = date != null && date.compareTo(perPeriodEndDate) >= 0
                        && !"1".equals(dynamicObject.getString("storage"));
                boolean checkUnStorage = (date == null || date.compareTo(perPeriodEndDate) < 0)
                        && !"2".equals(dynamicObject.getString("storage"));
                // 设置封存状态
                if (checkStorage) {
                    dynamicObject.set("storage", "1");
                    // 当期封存，则冻结状态设置为"非冻结"
                    if (!"1".equals(dynamicObject.getString("frozen"))) {
                        dynamicObject.set("frozen", "2");
                        dynamicObject.set("frozenerid", RequestContext.get().getCurrUserId());
                        dynamicObject.set("frozentime", now);
                    }
                    // 当期封存，则锁定状态设置为"全锁"
                    if (!"1".equals(dynamicObject.getString("lock"))) {
                        dynamicObject.set("lock", "1");
                        dynamicObject.set("locktime", now);
                        dynamicObject.set("lockerid", RequestContext.get().getCurrUserId());
                    }
                    dyObjList.add(dynamicObject);
                } else if (checkUnStorage) {
                    dynamicObject.set(operaKey, "2");
                    dyObjList.add(dynamicObject);
                }
            }
        } else if ("lock".equals(operaKey)) {
            // The date is read from the operation's own key ("lockto" or "unlockto"), and all
            // three dates must be present. E.g. for 1–31 Mar: 31 Mar gives "1", 10 Mar gives "3"
            // and 28 Feb gives "2". The partial case is queued even when it is already "3".
            Date date = (Date) fieldMap.get(param);
            if (date != null && perPeriodEndDate != null && perPeriodStartDate != null) {
                // 1. 【锁定】状态设置为全锁：锁定截止日期 >= 计算期间结束日期；
                if (date.compareTo(perPeriodEndDate) >= 0) {
                    if (!HRStringUtils.equals(dynamicObject.getString(operaKey), "1")) {
                        dynamicObject.set(operaKey, "1");
                        dyObjList.add(dynamicObject);
                    }
                    // 2. 【锁定】状态设置为部分锁定：计算期间开始日期 <= 人员档案锁定截止日期 < 计算期间结束日期;
                } else if (date.compareTo(perPeriodStartDate) >= 0 && date.compareTo(perPeriodEndDate) < 0) {
                    dynamicObject.set(operaKey, "3");
                    dyObjList.add(dynamicObject);
                    // 3. 【锁定】状态设置为非锁定：计算期间开始和结束日期 > 人员档案锁定截止日期;
                } else if (date.compareTo(perPeriodStartDate) < 0) {
                    if (!HRStringUtils.equals(dynamicObject.getString(operaKey), "2")) {
                        dynamicObject.set(operaKey, "2");
                        dyObjList.add(dynamicObject);
                    }
                }
            }
        }
    }

    @Override
    public boolean containFrozenStatusData() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_info");
        QFilter filter = new QFilter("frozenenddate", "is not null", null);
        // True when any wtte_info row still has a frozen end date.
        return helper.isExists(filter);
    }
}
