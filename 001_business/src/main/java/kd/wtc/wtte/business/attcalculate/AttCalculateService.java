/*
 * Prepares and launches attendance calculation runs. It saves a wtte_calresult row built from page
 * data, caches per-person authorization fields and file version ids in an HRPageCache, turns a
 * page object into a task request map and dispatches a stoppable background task form. checkCert
 * reads the "personMap" entry that buildPageCache writes and runs license checks on the cached
 * people. On a forbidden result it lists up to five of them, rebuilds the cache from the
 * sub-list's ids and cancels the operation. The cache keys "ids", "personMap" and "subPageId" are
 * the state these steps share.
 */
package kd.wtc.wtte.business.attcalculate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.formtask.WTCTaskFormHelper;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class AttCalculateService implements IAttCalculateConstants {

    private static final Log logger = LogFactory.getLog(AttCalculateService.class);
    /**
     * Shared static helpers, one bound to the calculation result entity and one to the calculation
     * record entity; only RESULT_HELPER is used by the methods below.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");
    private static final HRBaseServiceHelper CALCULATE_RECORD_HELPER = new HRBaseServiceHelper("wtte_calculate_record");

    /**
     * Builds the result object from the page object and saves it; as a side effect pageDy's "id"
     * is overwritten with the new id, so the caller can read it back from the page object.
     */
    public static long updateCalResult(DynamicObject pageDy, HRPageCache cache) {
        return saveOneCalResult(getCalResultDy(pageDy, cache));
    }

    public static long saveOneCalResult(DynamicObject resultObject) {
        DynamicObject resultDy = (DynamicObject)RESULT_HELPER.saveOne(resultObject);
        return resultDy.getLong("id");
    }

    private static DynamicObject getCalResultDy(DynamicObject pageDy, HRPageCache cache) {
        // One global id serves as the row id, its taskid and the page object's id, so all three
        // always match for a given result.
        Long id = DB.genGlobalLongId();
        DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        resultObject.set("id", id);
        resultObject.set("taskid", id);
        pageDy.set("id", id);
        resultObject.set("begindate", pageDy.getDate("startdate"));
        resultObject.set("enddate", pageDy.getDate("enddate"));
        resultObject.set("version", pageDy.getString("version"));
        resultObject.set("evaproperty", "2");
        // The creator is the user of the current request, and the creation time is taken at build
        // time, not at save time.
        resultObject.set("creator", RequestContext.get().getCurrUserId());
        resultObject.set("createtime", new Date());
        resultObject.set("savestep", pageDy.get("savestep"));
        resultObject.set("desc", pageDy.get("desc"));
        resultObject.set("planid", pageDy.get("planid"));
        resultObject.set("org", pageDy.get("org"));
        return resultObject;
    }

    /**
     * Returns true when none of the given ids yields an authorization record, leaving the cache
     * untouched; otherwise it merges one entry per business object into the cache and returns
     * false. Each element of attFileIds must be a Long or the cast in the stream fails.
     */
    public static boolean buildPageCache(Object[] attFileIds, HRPageCache pageCache) {
        List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long)info).collect(Collectors.toList());
        List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);

        if (CollectionUtils.isEmpty(attFileAuthList)) {
            return true;
        } else {
            Map<Long, List<AttFileAuth>> boId2AttFileAuthCluster = new HashMap(attFileAuthList.size());

            AttFileAuth maxBsedAttFile;
            List<AttFileAuth> sameBoIdAttFileAuthList;
            for (AttFileAuth fileAuth : attFileAuthList) {
                Long boId = fileAuth.getAttFile().getBoid();
                // Groups all versions of the same file by boid, so that one version can be chosen
                // per person-file.
                sameBoIdAttFileAuthList = (List)boId2AttFileAuthCluster.computeIfAbsent(boId, (key) -> {
                    return new LinkedList();
                });
                sameBoIdAttFileAuthList.add(fileAuth);
            }

            // The cut-off is the last moment of today, so a version starting later today still
            // counts as started.
            Date dayLastDate = WTCDateUtils.getDayLastDate(new Date());
            Set<Long> attFileBaseIds = new HashSet(attFileAuthList.size());
            Map<Long, Map<String, Object>> filePersonMap = new HashMap(attFileAuthList.size());
            Iterator<Map.Entry<Long, List<AttFileAuth>>> entryIterator = boId2AttFileAuthCluster.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry<Long, List<AttFileAuth>> entry = entryIterator.next();
                sameBoIdAttFileAuthList = (List)entry.getValue();
                // Reset for each group; a group whose versions all start after today keeps null
                // and adds nothing to either collection.
                maxBsedAttFile =  null;
                Iterator<AttFileAuth> authIterator = sameBoIdAttFileAuthList.iterator();

                // pick the latest file version that has already started by the end of today
                while(authIterator.hasNext()) {
                    AttFileAuth auth = authIterator.next();
                    Date bsed = auth.getAttFile().getBsed();
                    if (!bsed.after(dayLastDate)) {
                        if (maxBsedAttFile == null) {
                            maxBsedAttFile = auth;
                        } else if (bsed.after(maxBsedAttFile.getAttFile().getBsled())) {
                            maxBsedAttFile = auth;
                        }
                    }
                }

                if (maxBsedAttFile != null) {
                    // The chosen version supplies both the auth field map, keyed by boid, and its
                    // vid, which goes into the cached id set.
                    Map<String, Object> param = HRAuthUtil.getAuthFieldByAttFile(maxBsedAttFile);
                    filePersonMap.put(maxBsedAttFile.getAttFile().getBoid(), param);
                    attFileBaseIds.add(maxBsedAttFile.getAttFile().getVid());
                }
            }

            appendAttFileBaseIds2Cache(attFileBaseIds, pageCache);
            appendAttShareCache(filePersonMap, pageCache);
            return false;
        }
    }

    /**
     * Merges new person entries into the cached "personMap". Entries with a boid already present
     * are overwritten, and the merged map is written back under the same key.
     */
    public static void appendAttShareCache(Map<Long, Map<String, Object>> sharding, HRPageCache pageCache) {
        Map<Long, Map<String, Object>> shardingList = (Map)pageCache.get("personMap", Map.class);
        if (CollectionUtils.isEmpty(shardingList)) {
            pageCache.put("personMap", sharding);
        } else {
            shardingList.putAll(sharding);
            pageCache.put("personMap", shardingList);
        }

    }
    /**
     * Adds file version ids to the cached "ids" set and writes the union back; duplicate ids
     * collapse because the value is a Set.
     */
    public static void appendAttFileBaseIds2Cache(Set<Long> attFileBaseIds, HRPageCache pageCache) {
        Set<Long> set = (Set)pageCache.get("ids", Set.class);
        if (CollectionUtils.isEmpty(set)) {
            pageCache.put("ids", attFileBaseIds);
        } else {
            set.addAll(attFileBaseIds);
            pageCache.put("ids", set);
        }

    }

    /**
     * Builds the parameter map for a calculation task. The task id doubles as the task number, and
     * the plan id is read through the planid reference's id field.
     */
    public static Map<String, Object> dynToReqMap(DynamicObject dyn, Long taskId) {
        Map<String, Object> paramMap = new HashMap(16);
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business", new Object[0]));
        paramMap.put("saveStep", dyn.getBoolean("savestep"));
        paramMap.put("planId", dyn.getLong("planid.id"));
        return paramMap;
    }

    /**
     * Opens the task progress form on the given view. The task can be stopped or sent to the
     * background, and the close callback fires when the form closes.
     */
    public static void startTask(WTCTaskRequestStd request, IFormView view, CloseCallBack closeCallBack) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business", new Object[0]));
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(request);
        taskForm.setClickClassName("");
        WTCTaskFormHelper.dispatch(taskForm, view);
    }


    /**
     * Runs license checks for the people in the cached "personMap". It does nothing when the cache
     * holds no map or no person ids. On a forbidden result it shows the affected people, rebuilds
     * the cache and cancels the operation through args.
     */
    public static void checkCert(String appid, String formid, BeforeDoOperationEventArgs args, HRPageCache cache, IFormView view) {
        Map<Long, Map<String, Long>> cacheMap = (Map<Long, Map<String, Long>>) cache.get("personMap", Map.class);
        if (cacheMap == null){
            return;
        }

        // Each cached map contributes its "attPersonId"; the set removes people that appear under
        // several files.
        Set<Long> personIds = Sets.newHashSet();
        cacheMap.values()
                .forEach(
                        map ->
                                personIds.add(map.get("attPersonId")));

        if (CollectionUtils.isEmpty(personIds)) {
            return;
        }
        logger.info("CalculateTaskCertPlugin checkCert start:{}", System.currentTimeMillis());

        AttFileQueryParam queryParamOfPerson = new AttFileQueryParam(false);
        queryParamOfPerson.setAttPersonSetIds(personIds);
        // beCurrent FALSE asks for all file versions of these people, not only current ones, so
        // expired versions take part in the check below.
        queryParamOfPerson.setBeCurrent(Boolean.FALSE);
        List<DynamicObject> allAttFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParamOfPerson);
        Map<Long, List<DynamicObject>> id2Attfiles = allAttFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attperson.id")));
        logger.info("CalculateTaskCertPlugin checkCert queryAttfile:{}", System.currentTimeMillis());

        List<Long> disabledIds = Lists.newArrayList();
        List<Long> effectIds = Lists.newArrayList();
        Date now = new Date();
        // A person counts as effective when at least one file has attendstatus "1" and a bsled not
        // before now; otherwise the person is treated as disabled. People with no returned files
        // fall into neither list.
        id2Attfiles.forEach((id, values)->{
            List<DynamicObject> ids1 = values.stream().filter(
                    dyn -> HRStringUtils.equals(dyn.getString("atttag.attendstatus"), "1") && dyn.getDate("bsled").compareTo(now) >= 0).
                    collect(Collectors.toList());
            if (ids1.size() > 0){
                effectIds.add(id);
            }else {
                disabledIds.add(id);
            }
        });
        logger.info("CalculateTaskCertPlugin disabledIds:{}", disabledIds);
        WTCCertCommonHelper.certFakeCheckByAttPerson(appid,formid, disabledIds);
        logger.info("CalculateTaskCertPlugin effectIds:{}", effectIds);
        // Only the effective people reach the license check whose result decides whether the
        // operation goes ahead; the disabled ones go through the separate fake check above.
        Map<String, Object> checkMap =
                WTCCertCommonHelper.certCheckNoAddByAttPerson("1C8H4/N38LCY" , "wtte_evaluationlog" , effectIds );
        Map<String, String> msg = (Map<String, String>) checkMap.get("msg");
        if (Boolean.TRUE.equals(checkMap.get("isforbidden"))) {
            List<Long> ids = (List<Long>)checkMap.get("datas");
            logger.info("CalculateTaskCertPlugin failureIds:{}",ids);
            HRBaseServiceHelper help = new HRBaseServiceHelper("hrpi_person");
            // Resolves the rejected person index ids to the current version of each person, so
            // names and numbers reflect the latest data.
            DynamicObject[] query = help.query("name,number", new QFilter[]{new QFilter("personindexid", "in", ids).and(new QFilter("iscurrentversion", "=", "1"))});
            StringBuilder message = new StringBuilder();
            int i;
            // At most five people are printed, each through the "message" format template with
            // name and number in that order.
            for(i = 0; i < query.length && i < 5; ++i) {
                message.append(String.format(msg.get("message"), query[i].getString("name"), query[i].getString("number")));
                message.append("\r\n");
            }
            // An ellipsis line signals that more than five people were rejected.
            if (query.length > 5) {
                message.append("\r\n");
                message.append(".....");
            }
            view.showMessage(message.toString());
            // Clearing and rebuilding from the sub-list's "id" parameter makes the cache again
            // hold only entries derived from that parameter, not from what was merged earlier.
            String subPageId = (String)cache.get("subPageId", String.class);
            cache.remove("ids");
            cache.remove("personMap");
            IListView subView = (IListView)view.getView(subPageId);
            if(subView != null){
                Object jsonArray = subView.getFormShowParameter().getCustomParams().get("id");
                if(jsonArray instanceof JSONArray){
                    buildPageCache(((JSONArray)jsonArray).toArray(), cache);
                }
            }
            // Cancelling stops the pending operation, so no calculation starts for this attempt.
            args.setCancel(true);
        }else {
            // When the check passes, a message is shown only if the result flags "showMessage" as
            // true.
            if (HRStringUtils.equals(String.valueOf(msg.get("showMessage")),"true")) {
                // Inside the wtte_attcalculate form the tip goes to the parent view and the
                // pending actions are pushed there; any other form shows the tip itself.
                if (view.getEntityId().equals("wtte_attcalculate")) {
                    view.getParentView().showTipNotification(String.valueOf(msg.get("message")));
                    view.sendFormAction(view.getParentView());
                }else {
                    view.showTipNotification(String.valueOf(msg.get("message")));
                }
            }
        }
    }
}
