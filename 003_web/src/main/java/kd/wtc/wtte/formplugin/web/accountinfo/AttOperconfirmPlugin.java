/*
 * Backs a confirmation dialog for a batch operation on attendance files, chosen by the
 * "operatekey" show parameter: freeze, unfreeze, lock, unlock, storage or unstorage by attendance
 * period. afterCreateNewData fills the count labels and notes from the show parameters. The person
 * lists the dialog acts on are read as JSON from the parent view's page cache under keys such as
 * effectivePersonList. On confirm, beforeClick can cancel the click; otherwise click returns "ok"
 * to the parent, closes the dialog, and writes the chosen operation for every effective person in
 * 1000-entry batches inside one transaction. The export button instead rebuilds per-person rows
 * from the cached lists, tags each row with the reason text for its list, and passes them to the
 * export service.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.WTCTipsFormService;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttFileInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.business.accountinfo.AttSettleConstants;
import kd.wtc.wtte.business.accountinfo.IAccountFileAdapter;
import kd.wtc.wtte.business.attrecord.AttOperConfirmService;
import kd.wtc.wtte.common.attrecord.OperateConfirmExcelVo;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;

public class AttOperconfirmPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(AttOperconfirmPlugin.class);
    /**
     * Shared account-file adapter used by every write operation below. Each call receives one
     * batch map or id list, plus the period id and the parsed start and end dates.
     */
    private static final IAccountFileAdapter ACCOUNT_INFO = AccountInfoImpl.getInstance();
    /**
     * Batch size for all paging here. A list of 2500 entries splits into the slices [0,1000),
     * [1000,2000) and [2000,2500). An empty list yields zero slices, so no query or update is
     * made.
     */
    private static final int PAGESIZE = 1000;
    //有效的人员
    private static final String EFFECTIVEPERSONLIST = "effectivePersonList";
    //没有最早未关闭考勤期间人员
    private static final String WITHOUTEARLIESTPERSONLIST = "withoutEarliestPersonList";
    //无法锁定人员
    private static final String UNABLELOCK = "unableLock";
    //已锁档的人员
    private static final String ISLOCKED = "isLocked";
    //未锁档且锁档截止日早于开始日期人员
    private static final String LOCKBEFORESTART = "lockBeforeStart";
    //未锁档且锁档截止日晚于等于开始日期人员
    private static final String LOCKBEFORESTART2 = "lockBeforeStart2";
    //没有最新的核算档案
    private static final String WITHOUTACCOUNTPERSONLIST = "withoutAccountPersonList";
    //没有最新的入账档案
    private static final String WITHOUTLATESTPERSONLIST = "withoutLatestPersonList";
    private static final String FROZENPERSONLIST = "frozenPersonList";
    private static final String UNFROZENPERSONLIST = "unfrozenPersonList";
    private static final String SELECTFILED = "personid,frozenstartdate,frozenenddate,accountto,lockto,storageto";
    private static final String FROZENSTARTDATE = "frozenstartdate";
    private static final String STORAGETO = "storageto";
    /**
     * Failure count above which the "more" and "export" buttons are shown. With failnum 5 they
     * stay hidden; with 6 they appear.
     */
    private static final int MAX_SHOW_COUNT = 5;
    private final AttSettleConstants attSettleConstants = new AttSettleConstants();

    /**
     * Maps each parent-cache list key to the reason text written into exported rows.
     * effectivePersonList has no entry, so its rows get a null reason and are exported as correct.
     */
    private final Map<String, String> errMsgMap = new HashMap<>();

    /**
     * Filled once per plugin instance. The keys must match the strings used in queryExportVo and
     * in the parent page cache, or the exported rows lose their reason text.
     */
    public AttOperconfirmPlugin() {
        errMsgMap.put("withoutAuthPeriodList", attSettleConstants.EXCEPTION_WITHOUT_AUTH);
        errMsgMap.put("frozenPersonList", attSettleConstants.EXCEPTION_FROZEN);
        errMsgMap.put("withoutEarliestPersonList", attSettleConstants.EXCEPTION_WITHOUTEARLIEST);
        errMsgMap.put("unfrozenPersonList", attSettleConstants.EXCEPTION_UNFROZEN);
        errMsgMap.put("withoutAccountPersonList", attSettleConstants.EXCEPTION_WITHOUTACCOUNT);
        errMsgMap.put("withoutLatestPersonList", attSettleConstants.EXCEPTION_WITHOUTLATEST);
        errMsgMap.put("isLocked", attSettleConstants.EXCEPTION_ISLOCKED);
        errMsgMap.put("lockBeforeStart", attSettleConstants.EXCEPTION_LOCKBFSTART);
        errMsgMap.put("lockBeforeStart2", attSettleConstants.EXCEPTION_LOCKBFSTART2);
        errMsgMap.put("unableLock", attSettleConstants.EXCEPTION_UNABLELOCK);
    }

    /**
     * 补充解析vo的过程
     * @param personIds 人员列表
     * @param attPeriodId 考勤期间id
     * @param excelVoList 需要被处理的vo集合
     * @param errorInfo 错误信息
     */
    private static void parseOperateConfirmExcelVo(final List<Long> personIds, final Long attPeriodId,
        final List<OperateConfirmExcelVo> excelVoList, final String errorInfo) {
        // Ceiling division so that each queryPersonAttFileInfo call gets at most PAGESIZE ids. For
        // example, 1001 ids give res 1 and page 2, and the second slice holds only the last id.
        final int size = personIds.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            // subList returns a view of personIds, not a copy, so personIds must not be
            // structurally changed while this loop runs.
            final List<Long> subPersonIds = personIds.subList(start, end);
            final List<PersonAttFileInfoVo> personAttFileInfoVos =
                AccountInfoImpl.getInstance().queryPersonAttFileInfo(subPersonIds, attPeriodId);
            // Rows are appended to the caller's list in the order the query returns them. Every
            // row from one call carries the same reason.
            personAttFileInfoVos.forEach(personAttFileInfoVo -> {
                OperateConfirmExcelVo operateConfirmExcelVo = convertOperateConfirmExcelVo(personAttFileInfoVo, errorInfo);
                excelVoList.add(operateConfirmExcelVo);
            });
        }
    }

    /**
     * 转换一个vo
     * @param personAttFileInfoVo 人员信息vo
     * @param reason 不能处理的原因
     * @return 导出excel需要的数据vo
     */
    private static OperateConfirmExcelVo convertOperateConfirmExcelVo(final PersonAttFileInfoVo personAttFileInfoVo, final String reason) {
        // A null or empty reason gives result true and the "correct" text. Any other reason gives
        // false and the "error" text.
        final String resultDesc = StringUtils.isEmpty(reason) ? ResManager.loadKDString("正确", "AttOperconfirmPlugin_0", "wtc-wtte-formplugin")
            : ResManager.loadKDString("错误", "AttOperconfirmPlugin_1", "wtc-wtte-formplugin");
        // Period start and end are written to the sheet as yyyy-MM-dd text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return OperateConfirmExcelVo.builder().attperiod(personAttFileInfoVo.getAttPeriodName())
            .beginDate(dateFormat.format(personAttFileInfoVo.getAttPeriodStartTime()))
            .endDate(dateFormat.format(personAttFileInfoVo.getAttPeriodEndTime()))
            .belongYear(personAttFileInfoVo.getYears()).companyName(personAttFileInfoVo.getCompanyName())
            .deptName(personAttFileInfoVo.getAdminOrg()).name(personAttFileInfoVo.getPersonName())
            .number(personAttFileInfoVo.getPersonNumber()).orgName(personAttFileInfoVo.getOrgName())
            .postName(personAttFileInfoVo.getPosition()).reason(reason).result(StringUtils.isEmpty(reason))
            .resultDesc(resultDesc).titleName(personAttFileInfoVo.getJob()).build();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only these three buttons raise click events here. beforeClick also sees confirm first
        // and may cancel it.
        addClickListeners("confirm","nmore","exportexcel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every branch builds this map, but only confirm sends it. It echoes the opener's
        // customParam back unchanged.
        Map<String, Object> returnData = new HashMap<>(16);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        returnData.put("customParam", parameter.getCustomParam("customParam"));
        String key = ((Control) evt.getSource()).getKey();
        switch (key){
            case "confirm":
                // The parent receives res=ok and the operation key before the dialog closes.
                // updateWtteInfo performs the writes only afterwards, so the reply carries no
                // result of those writes.
                returnData.put("res", "ok");
                returnData.put("operatekey", parameter.getCustomParam("operatekey"));
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                updateWtteInfo(parameter);
                break;
            case "nmore":
                //展示更多异常信息
                AttOperConfirmService.showMore(getView(),attSettleConstants);
                break;
            case "exportexcel":
                //导出更多异常信息
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                String operateKey = (String)parameter.getCustomParam("operatekey");
                Long attPeriodId = (Long)parameter.getCustomParam("attPeriodId");
                IPageCache parentPageCache = this.getView().getParentView().getPageCache();
                List<OperateConfirmExcelVo> list = queryExportVo(pageCache,parentPageCache,attPeriodId, operateKey);
                AttOperConfirmService.doExport(getView(),list);
                break;
            // Closes without returning data to the parent, so no operation runs.
            case "cancel":
                this.getView().close();
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * Collects export rows from the parent-cache lists that apply to operateKey. The three common
     * keys come first, then the failure lists for that operation. For lockbyattperiodbutton the
     * order is isLocked, unableLock, lockBeforeStart, lockBeforeStart2. An unrecognised key
     * exports only the common three.
     */
    private List<OperateConfirmExcelVo> queryExportVo(final IPageCache pageCache,final IPageCache parentPageCache,final Long attPeriodId,
        final String operateKey) {
        List<String> dataKeyList = new ArrayList<>(10);
        dataKeyList.add("withoutAuthPeriodList");
        dataKeyList.add("effectivePersonList");
        dataKeyList.add("withoutEarliestPersonList");
        switch (operateKey) {
            case "frozenbyattperiodbutton":
                dataKeyList.add("frozenPersonList");
                break;
            case "unfrozenbyattperiodbutton":
                dataKeyList.add("unfrozenPersonList");
                break;
            case "lockbyattperiodbutton":
                dataKeyList.add("isLocked");
                dataKeyList.add("unableLock");
                dataKeyList.add("lockBeforeStart");
                dataKeyList.add("lockBeforeStart2");
                break;
            case "unlockbyattperiodbutton":
                dataKeyList.add("lockBeforeStart");
                dataKeyList.add("lockBeforeStart2");
                break;
            case "storagebyattperiodbutton":
                dataKeyList.add("withoutAccountPersonList");
                break;
            case "unstoragebyattperiodbutton":
                dataKeyList.add("withoutLatestPersonList");
                break;
            default:
                break;
        }
        // allnum only sets the starting capacity. A missing or empty value falls back to 10, while
        // a non-numeric value makes parseInt throw.
        final int allNum = StringUtils.isEmpty(pageCache.get("allnum")) ? 10 : Integer.parseInt(pageCache.get("allnum"));
        List<OperateConfirmExcelVo> excelVoList = new ArrayList<>(allNum);
        for (String key : dataKeyList) {
            final String personListStr = parentPageCache.get(key);
            // A key absent from the parent cache parses to null here. It is replaced by an empty
            // list, so that list adds no rows.
            List<PersonAttPeriodInfoVo> personList = JSONArray.parseArray(personListStr, PersonAttPeriodInfoVo.class);
            if (personList == null) {
                personList = Collections.emptyList();
            }
            final List<Long> personIds = personList.stream().map(PersonAttPeriodInfoVo::getPersonId).collect(Collectors.toList());
            final String errMsg = errMsgMap.get(key);
            // Rows are looked up per person id for the given period. A person id the query does
            // not return adds no row.
            parseOperateConfirmExcelVo(personIds, attPeriodId, excelVoList, errMsg);
        }
        return excelVoList;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The two checks run independently. An empty effective list and a disabled frozen switch
        // can each cancel the click, and each shows its own tip.
        if (HRStringUtils.equals(key, "confirm")) {
            IPageCache pageCache = this.getView().getParentView().getPageCache();
            String effectivePersonStr = pageCache.get(EFFECTIVEPERSONLIST);
            List<PersonAttPeriodInfoVo> periodInfoVos = JSON.parseArray(effectivePersonStr, PersonAttPeriodInfoVo.class);
            // Covers both a missing cached list (null parse result) and an empty array.
            if (CollectionUtils.isEmpty(periodInfoVos)) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("无符合条件的数据。", "AttOperconfirmPlugin_2", "wtc-wtte-formplugin"));
            }

            FormShowParameter parameter = this.getView().getFormShowParameter();
            String operateKey = (String) parameter.getCustomParam("operatekey");
            // Freeze and unfreeze are blocked only when the system switch returns exactly FALSE.
            // Boolean.FALSE.equals treats a null result as not blocked.
            if (StringUtils.equalsAny(operateKey, "frozenbyattperiodbutton", "unfrozenbyattperiodbutton") && Boolean.FALSE.equals(
                SystemParamQueryUtil.isFrozenOpen())) {
                evt.setCancel(true);
                this.getView().showTipNotification(attSettleConstants.WITHOUTOPERATION_PERMISSION_DESC);
            }
        }
    }

    /**
     * Re-reads the effective list from the parent cache at confirm time. A missing or empty list
     * ends here without any write.
     */
    private void updateWtteInfo(final FormShowParameter parameter) {
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        final String effectivePersonStr = pageCache.get(EFFECTIVEPERSONLIST);
        final List<PersonAttPeriodInfoVo> effectivePersonList = JSON.parseArray(effectivePersonStr, PersonAttPeriodInfoVo.class);
        if (CollectionUtils.isEmpty(effectivePersonList)) {
            return;
        }
        doOperateProcess(parameter, effectivePersonList);
    }

    private void doOperateProcess(FormShowParameter parameter, final List<PersonAttPeriodInfoVo> effectivePersonList) {
        Date startDate;
        Date endDate;
        // Both dates are parsed with the default-locale DateFormat date instance, so the startdate
        // and enddate parameters must be in that format. A failure on either shows an error and
        // skips every write.
        try {
            startDate = SimpleDateFormat.getDateInstance().parse((String) parameter.getCustomParam("startdate"));
            endDate = SimpleDateFormat.getDateInstance().parse((String) parameter.getCustomParam("enddate"));
        } catch (ParseException e) {
            this.getView().showErrorNotification("date parse error");
            return;
        }
        String operateKey = (String) parameter.getCustomParam("operatekey");
        Long attPeriodId = (Long) parameter.getCustomParam("attPeriodId");
        // Each case converts the effective persons into batches for one adapter update. An
        // unrecognised key falls through, and nothing is written.
        switch (operateKey) {
            case "frozenbyattperiodbutton":
                frozenOperate(effectivePersonList, attPeriodId, startDate, endDate);
                break;
            case "unfrozenbyattperiodbutton":
                unfrozenOperate(effectivePersonList, attPeriodId, startDate, endDate);
                break;
            case "lockbyattperiodbutton":
                lockOperate(effectivePersonList, attPeriodId, startDate, endDate);
                break;
            case "unlockbyattperiodbutton":
                unlockOperate(effectivePersonList, attPeriodId, startDate, endDate);
                break;
            case "storagebyattperiodbutton":
                storageOperate(effectivePersonList, attPeriodId,startDate, endDate);
                break;
            case "unstoragebyattperiodbutton":
                unstorageOperate(effectivePersonList, attPeriodId,startDate, endDate);
                break;
            default:
        }
    }

    private void unlockOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        final List<Map<Long, Map<String, Object>>> list = getunlockListMap(effectivePersonList);
        // All batches share one transaction scope. If any batch throws, markRollback also undoes
        // the batches written before it, and the error is rethrown as a KDBizException carrying
        // the original message.
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map<Long, Map<String, Object>> map : list) {
                    ACCOUNT_INFO.updateUnlockToByFileBoId(map, attPeriodId, startDate, endDate);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    /**
     * Builds one map per 1000 persons, keyed by file business id. Each value holds the single
     * field unlockto, set to the person's earliest start time. A file id that appears twice within
     * a slice keeps only the last person's value, because HashMap.put overwrites.
     */
    private List<Map<Long, Map<String, Object>>> getunlockListMap(final List<PersonAttPeriodInfoVo> effectivePersonList) {
        final int size = effectivePersonList.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        final List<Map<Long, Map<String, Object>>> list = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            Map<Long, Map<String, Object>> map = new HashMap<>(16);
            effectivePersonList.subList(start, end).forEach(effectivePerson -> {
                Map<String, Object> fieldMap = new HashMap<>(16);
                fieldMap.put("unlockto", effectivePerson.getMinStartTime());
                map.put(effectivePerson.getFileBoId(), fieldMap);
            });
            list.add(map);
        }
        return list;
    }

    private void lockOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        final List<Map<Long, Map<String, Object>>> list = getlockListMap(effectivePersonList);
        //分页更新
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map<Long, Map<String, Object>> map : list) {
                    ACCOUNT_INFO.updateLockToByFileBoId(map, attPeriodId, startDate, endDate);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    /**
     * Same paging and keying as getunlockListMap, but each file's lockto is set to the person's
     * latest end time.
     */
    private List<Map<Long, Map<String, Object>>> getlockListMap(final List<PersonAttPeriodInfoVo> effectivePersonList) {
        final int size = effectivePersonList.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        final List<Map<Long, Map<String, Object>>> list = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            Map<Long, Map<String, Object>> map = new HashMap<>(16);
            effectivePersonList.subList(start, end).forEach(effectivePerson -> {
                Map<String, Object> fieldMap = new HashMap<>(16);
                fieldMap.put("lockto", effectivePerson.getMaxEndTime());
                map.put(effectivePerson.getFileBoId(), fieldMap);
            });
            list.add(map);
        }
        return list;
    }

    private void unstorageOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        final List<Map<Long, Map<String, Object>>> list = getUnstorageListMap(effectivePersonList);
        //分页更新
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map<Long, Map<String, Object>> map : list) {
                    ACCOUNT_INFO.updateUnstoragetoByFileBoId(map, attPeriodId, startDate, endDate, false);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    /**
     * Computes the new storageto for each file when undoing storage. It needs the latest-stored
     * and earliest-unstored period dates held on each person.
     */
    private List<Map<Long, Map<String, Object>>> getUnstorageListMap(final List<PersonAttPeriodInfoVo> effectivePersonList) {
        final int size = effectivePersonList.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        final List<Map<Long, Map<String, Object>>> list = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            Map<Long, Map<String, Object>> map = new HashMap<>(1024);
            effectivePersonList.subList(start, end).forEach(effectivePerson -> {
                Map<String, Object> fieldMap = new HashMap<>(16);
                //站在取消关闭的角度，如果最近核算的考勤档案就是最早未关闭的考勤档案的话，当前结束时间必须要小于开始时间
                Date storageto = null;
                // Example: if the latest stored period is the first period and its start is day
                // 10, storageto becomes day 9. If there is no latest stored start, the earliest
                // unstored start is used instead, so day 10 again gives day 9.
                if (effectivePerson.getLatestAttIsFirstPeriod()) {
                    Date baseDate = effectivePerson.getLatestStorageStartTime() == null ? effectivePerson.getEarliestUnStorageStartTime()
                        : effectivePerson.getLatestStorageStartTime();
                    storageto = DateUtils.addDays(baseDate, -1);
                } else {
                    //否则取最新核算的结束时间，没有时取最早未核算开始时间的前一天
                    storageto = effectivePerson.getLatestStorageEndTime() == null ?
                        DateUtils.addDays(effectivePerson.getEarliestUnStorageStartTime(), -1) : effectivePerson.getLatestStorageEndTime();

                }
                fieldMap.put(STORAGETO, storageto);
                map.put(effectivePerson.getFileBoId(), fieldMap);
            });
            list.add(map);
        }
        return list;
    }

    private void storageOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        final List<Map<Long, Map<String, Object>>> list = getStorageListMap(effectivePersonList);
        //分页更新
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map<Long, Map<String, Object>> map : list) {
                    ACCOUNT_INFO.updateStoragetoByFileBoId(map, attPeriodId, startDate, endDate, false);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    /**
     * Moves each file's storageto to the end of the person's earliest unstored period, one map per
     * 1000 persons.
     */
    private List<Map<Long, Map<String, Object>>> getStorageListMap(final List<PersonAttPeriodInfoVo> effectivePersonList) {
        final int size = effectivePersonList.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        final List<Map<Long, Map<String, Object>>> list = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            Map<Long, Map<String, Object>> map = new HashMap<>(1024);
            effectivePersonList.subList(start, end).forEach(personAttPeriodInfoVo -> {
                Map<String, Object> fieldMap = new HashMap<>(16);
                fieldMap.put(STORAGETO, personAttPeriodInfoVo.getEarliestUnStorageEndTime());
                map.put(personAttPeriodInfoVo.getFileBoId(), fieldMap);
            });
            list.add(map);
        }
        return list;
    }

    private void unfrozenOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        // Unfreezing needs only the file ids, so the persons are reduced to a flat id list and
        // sliced inline rather than through a map builder.
        final List<Long> list = effectivePersonList.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList());
        //分页更新
        try (TXHandle txHandle = TX.required()) {
            try {
                final int size = list.size();
                final int res = size % PAGESIZE;
                // res is already below PAGESIZE, so res % PAGESIZE equals res. This is the same
                // ceiling division used elsewhere; for example, 2000 ids give 2 pages.
                int pages = res % PAGESIZE == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
                for (int i = 0; i < pages; i++) {
                    int start = i * PAGESIZE;
                    int end = Math.min((i + 1) * PAGESIZE, size);
                    ACCOUNT_INFO.updateUnFrozenScopeByFileBoId(list.subList(start, end), attPeriodId, startDate, endDate);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    private void frozenOperate(final List<PersonAttPeriodInfoVo> effectivePersonList, final Long attPeriodId, final Date startDate,
        final Date endDate) {
        final List<Map<Long, Map<String, Object>>> list = getFrozenListMap(effectivePersonList);
        //分页更新
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map<Long, Map<String, Object>> map : list) {
                    ACCOUNT_INFO.updateFrozenScopeByFileBoId(map, attPeriodId, startDate, endDate);
                }
            } catch (Throwable e) {
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }

    /**
     * Each file's freeze window is the person's earliest unstored period, from its start to its
     * end. The maybecultbyparam flag and the earliest unstored record id are passed to the adapter
     * in the same field map.
     */
    private List<Map<Long, Map<String, Object>>> getFrozenListMap(final List<PersonAttPeriodInfoVo> effectivePersonList) {
        final int size = effectivePersonList.size();
        final int res = size % PAGESIZE;
        final int page = res == 0 ? size / PAGESIZE : size / PAGESIZE + 1;
        final List<Map<Long, Map<String, Object>>> list = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * PAGESIZE;
            int end = Math.min((i + 1) * PAGESIZE, size);
            Map<Long, Map<String, Object>> map = new HashMap<>(16);
            effectivePersonList.subList(start, end).forEach(personAttPeriodInfoVo -> {
                Map<String, Object> fieldMap = new HashMap<>(16);
                fieldMap.put("frozenstartdate", personAttPeriodInfoVo.getEarliestUnStorageStartTime());
                fieldMap.put("frozenenddate", personAttPeriodInfoVo.getEarliestUnStorageEndTime());
                fieldMap.put("maybecultbyparam", personAttPeriodInfoVo.isMaybeCultByParam());
                fieldMap.put("attperattperiodid", personAttPeriodInfoVo.getEarliestUnStorageId());
                map.put(personAttPeriodInfoVo.getFileBoId(), fieldMap);
            });
            list.add(map);
        }
        return list;
    }

    /**
     * Reads the counts and the operation name from the show parameters and rebuilds each label as
     * control metadata. allnum is also cached here so that a later export can size its list.
     */
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 批量处理人数
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put("allnum", (String) parameter.getCustomParam("allnum"));
        LabelAp lblAllNum =
            WTCTipsFormService.createLabel("allnum", (String) parameter.getCustomParam("allnum"));
        this.getView().updateControlMetadata("allnum", lblAllNum.createControl());

        // 成功人数
        LabelAp lblOkNum =
            WTCTipsFormService.createLabel("oknum", (String) parameter.getCustomParam("oknum"));
        this.getView().updateControlMetadata("oknum", lblOkNum.createControl());
        // 失败人数
        LabelAp lblFailNum =
            WTCTipsFormService.createLabel("failnum", (String) parameter.getCustomParam("failnum"));
        this.getView().updateControlMetadata("failnum", lblFailNum.createControl());

        //操作名称
        String operateName = (String) parameter.getCustomParam("operatename");
        LabelAp lblOperateName =
            WTCTipsFormService.createLabel("operatename", operateName);
        this.getView().updateControlMetadata("operatename", lblOperateName.createControl());
        // 有效期外考勤期间
        List<String> notEffectiveDescList =
            JSON.parseArray((String) parameter.getCustomParam("notEffectiveDescList"), String.class);

        // Each note is followed by a full-width semicolon and an HTML line break. With no notes,
        // or an absent parameter, the html panel is hidden instead.
        if (!CollectionUtils.isEmpty(notEffectiveDescList)) {
            StringBuilder buf = new StringBuilder();
            notEffectiveDescList.forEach(desc -> buf.append(desc).append('；').append("<br/>"));
            Html html = (Html) this.getControl("htmlap");
            html.setConent(buf.toString());
        } else {
            this.getView().setVisible(Boolean.FALSE, "htmlap");
        }
        // "failnum" must be a numeric string, or parseInt throws. "More" and "export" appear only
        // when failures exceed MAX_SHOW_COUNT.
        final boolean exceedLimit = Integer.parseInt((String) parameter.getCustomParam("failnum")) > MAX_SHOW_COUNT;
        this.getView().setVisible(exceedLimit, "nmore");
        this.getView().setVisible(exceedLimit, "exportexcel");
    }
}
