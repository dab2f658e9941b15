/*
 * Drives a modal step for bulk attendance-period operations: after a successful freeze, unfreeze,
 * lock, unlock, storage or unstorage run on the chosen period, it splits the period's people into
 * operable and rejected groups and opens a confirmation form with counts and a few reasons.
 * beforeBindData binds the caller's operation key to the OK button, beforeClick blocks OK without
 * a period, and afterDoOperation checks result, key and permission before showForm. showForm
 * queries the people, and createForm dispatches through filterPerson to one per-operation filter,
 * which stores its groups as JSON in the page cache under the public key constants. closedCallBack
 * hands the confirmation form's result to the parent.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.model.WtteinfoModel;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.business.accountinfo.AttSettleConstants;
import kd.wtc.wtte.business.accountinfo.ValidInfo;
import kd.wtc.wtte.common.utils.WtteCollectionUtils;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 考勤期间选择窗口
 *
 */
public class AttPeriodChoiceEdit extends HRDataBaseList {

    /**
     * Used only for the timing logs around the person query and the filtering.
     */
    private final static Log LOGGER = LogFactory.getLog(AttPeriodChoiceEdit.class);

    /**
     * Page cache keys under which the filters store person lists as JSON; every one of the six
     * filters writes this key, holding the people the operation can apply to.
     */
    public final static String EFFECTIVEPERSONLIST = "effectivePersonList";
    /**
     * Written by the storage, freeze and unfreeze filters, for people without an earliest-period
     * start time.
     */
    public final static String WITHOUTEARLIESTPERSONLIST = "withoutEarliestPersonList";
    /**
     * Written only by the lock filter, for people whose wtte_info row has no accountto date or who
     * have no row at all.
     */
    public final static String UNABLELOCK = "unableLock";
    /**
     * Written only by the lock filter, for people whose lockto is not before their latest period
     * end.
     */
    public final static String ISLOCKED = "isLocked";
    /**
     * Written only by the unlock filter, for people with no lockto or a lockto before their
     * earliest start time.
     */
    public final static String LOCKBEFORESTART = "lockBeforeStart";
    /**
     * Written only by the unlock filter, for people whose storageto falls on the same calendar day
     * as lockto.
     */
    public final static String LOCKBEFORESTART2 = "lockBeforeStart2";
    /**
     * Written only by the storage filter, for people whose storageto and accountto are both
     * missing or earlier than their earliest period end.
     */
    public final static String WITHOUTACCOUNTPERSONLIST = "withoutAccountPersonList";
    /**
     * Written only by the unstorage filter.
     */
    public final static String WITHOUTLATESTPERSONLIST = "withoutLatestPersonList";
    /**
     * Written only by the freeze filter, for people with an earliest period who fail the freezable
     * test.
     */
    public final static String FROZENPERSONLIST = "frozenPersonList";
    /**
     * Written only by the unfreeze filter, for people with an earliest period but no
     * frozenstartdate.
     */
    public final static String UNFROZENPERSONLIST = "unfrozenPersonList";
    /**
     * Written by the unstorage, storage, unfreeze and freeze filters; the lock and unlock filters
     * count their no-permission people but keep them out of the cache.
     */
    public final static String WITHOUT_AUTH_PERIOD_LIST = "withoutAuthPeriodList";
    /**
     * Column list for every wtte_info query here; each filter reads only a subset, such as lockto
     * and accountto for locking or storageto and the freeze dates for freezing.
     */
    private static final String SELECTFILED = "fileboid,personid,frozenstartdate,frozenenddate,accountto,lockto,storageto";
    private static final String FROZENSTARTDATE = "frozenstartdate";
    private static final String STORAGETO = "storageto";

    /**
     * Maps each supported button key to the code that AttOperEnum.getAttOperEnumByCode resolves;
     * afterDoOperation uses the resolved enum only for its permission item.
     */
    private static final Map<String, String> OPERBUTTONSCODEMAP = new HashMap<>();

    static {

        // For example frozenbyattperiodbutton resolves through code "2"; a key missing from this
        // map makes get return null, which is then passed to the lookup.
        OPERBUTTONSCODEMAP.put("frozenbyattperiodbutton", "2");
        OPERBUTTONSCODEMAP.put("unfrozenbyattperiodbutton", "4");
        OPERBUTTONSCODEMAP.put("lockbyattperiodbutton", "6");
        OPERBUTTONSCODEMAP.put("unlockbyattperiodbutton", "8");
        OPERBUTTONSCODEMAP.put("storagebyattperiodbutton", "10");
        OPERBUTTONSCODEMAP.put("unstoragebyattperiodbutton", "12");
    }

    private final static String ATT_PERIOD = "attperiod";

    private final static String BTNOK = "btnok";

    private final static String LABELAP = "labelap";

    private final static String BUTTONNAME = "buttonName";

    private final static String DESC = "desc";

    /**
     * Caps the reasons offered to the confirmation form and also decides in createForm whether the
     * form gets a computed height.
     */
    private final static int MAX_SHOW_COUNT = 5;

    /**
     * Supplies the captions, operation names and reason texts used by createForm and the filters.
     */
    private final AttSettleConstants attSettleConstants = new AttSettleConstants();

    /**
     * 人员信息
     */
    private final HRBaseServiceHelper wtteInfoHelper = new HRBaseServiceHelper("wtte_info");

    /**
     * showForm registers this plugin with action id "ok" on the confirmation form; a Map result is
     * handed to the parent and this window closes, while a result of any other type leaves the
     * window open. A "cancel" action only closes the window.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "ok")) {
            if (closedCallBackEvent.getReturnData() instanceof Map) {
                // The cast is unchecked; the entries are passed on as they are, with no check that
                // keys and values are strings.
                Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
                getView().returnDataToParent(returnData);
                getView().close();
            }
        } else if (HRStringUtils.equals(actionId, "cancel")) {
            getView().close();
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String itemKey = ((Control) evt.getSource()).getKey();
        // Only the OK button is guarded; cancelling the click keeps its bound operation from
        // starting while no period is chosen.
        if (HRStringUtils.equals(itemKey, BTNOK)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject(ATT_PERIOD);
            if (dynamicObject == null) {
                evt.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("请选择考勤期间", "AttPeriodChoiceEdit_0",
                        "wtc-wtte-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 在加载数据方法，重新设置按钮名称
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        // The caller must supply buttonName and operatekey in the custom params; the OK button is
        // rebuilt with that caption and operation key, so clicking it runs the caller's operation
        // and afterDoOperation later sees the same key.
        super.beforeBindData(eventObject);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String buttonName = (String) customParams.get(BUTTONNAME);
        String operateKey = (String) customParams.get("operatekey");
        ButtonAp buttonAp = new ButtonAp();
        buttonAp.setKey(BTNOK);
        buttonAp.setOperationKey(operateKey);
        buttonAp.setName(new LocaleString(buttonName));
        this.getView().updateControlMetadata(BTNOK, buttonAp.createControl());
    }

    /**
     * 按钮操作后事件，用于打开二次确认表单
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        // The key comes from the show parameters, the same value bound to the OK button in
        // beforeBindData, not from the event arguments.
        String operateKey = (String) getView().getFormShowParameter().getCustomParams().get("operatekey");

        // 操作成功，打开表单界面
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()
                || !AttPeriodTotalListRFPlugin.OPERBUTTONS.contains(operateKey)) {
            // Stops on a missing or failed operation result, or when the key is not in
            // AttPeriodTotalListRFPlugin.OPERBUTTONS.
            return;
        }

        // For example unlockbyattperiodbutton gives code "8"; a null enum means the code is
        // unknown, and nothing is shown.
        AttOperEnum attOperEnumByCode = AttOperEnum.getAttOperEnumByCode(OPERBUTTONSCODEMAP.get(operateKey));
        if (attOperEnumByCode == null) {
            return;
        }

        // The check is for the current user on app "wtam" and form "wtp_perattperiodreport", using
        // the enum's permItemId, so each of the six operations is checked against its own
        // permission item.
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "wtam", "wtp_perattperiodreport",
                attOperEnumByCode.permItemId);
        if (!hasPerm) {
            getView().showErrorNotification(ResManager.loadKDString("没有操作权限。", "AttPeriodChoiceEdit_1",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        // Checked again because beforeClick guards only clicks on the OK button, while this
        // handler runs after the operation itself.
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject(ATT_PERIOD);

        if (dynamicObject == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择考勤期间", "AttPeriodChoiceEdit_0",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        showForm(operateKey);
    }

    /**
     * 显示确认表单
     *
     * @param operateKey 操作类型
     */
    private void showForm(String operateKey) {
        // Start time for the query duration logged below.
        long beginQueryTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>(16);
        params.put("operatekey", operateKey);

        // Non-null here, since afterDoOperation returns when no period is set. The flag below is
        // true for freeze, unfreeze, storage and unstorage and false for lock and unlock, and is
        // passed to the query along with the period id.
        DynamicObject attPeriod = this.getModel().getDataEntity().getDynamicObject(ATT_PERIOD);
        // 根据操作类型选择首期还是最后一期，锁定、解锁以外的操作为true
        final boolean isFirstOrLast = !StringUtils.equalsAny(operateKey,
                "lockbyattperiodbutton", "unlockbyattperiodbutton");
        // 查询考勤期间下所有人员
        List<PersonAttPeriodInfoVo> periodInfoVos = AccountInfoImpl.INSTANCE
                .queryAllPersonsAttPeriod((Long) attPeriod.getPkValue(), isFirstOrLast);

        LOGGER.info("showForm query periodInfoVos, useTime:{}", System.currentTimeMillis() - beginQueryTime);

        // 该期间无可操作人员
        if (CollectionUtils.isEmpty(periodInfoVos)) {
            // With no people returned, only a tip naming the operation is shown and no
            // confirmation form opens.
            noticeMessage(operateKey);
            return;
        }

        // createForm runs the filter, which fills counts and reasons into params and writes the
        // page cache; params is the same map later set on the form, so the entries added after
        // this call still reach it.
        FormShowParameter formShowParameter = createForm(operateKey, params, periodInfoVos);

        params.put("attPeriodId", attPeriod.getPkValue());
        // Both period dates are formatted as text with the default date style of the JVM's default
        // locale.
        params.put("startdate", java.text.SimpleDateFormat.getDateInstance().format(attPeriod.getDate("begindate")));
        params.put("enddate", java.text.SimpleDateFormat.getDateInstance().format(attPeriod.getDate("enddate")));
        formShowParameter.setCustomParams(params);
        // The "ok" action id is what closedCallBack matches to pass the result back to the parent.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "ok"));

        getView().showForm(formShowParameter);
    }

    /**
     * 根据操作类型创建确认表单
     *
     * @param operateKey     操作类型
     * @param params         操作信息
     * @param periodInfoVos  扫描范围内涉及到的人员列表
     */
    private FormShowParameter createForm(String operateKey, Map<String, Object> params, List<PersonAttPeriodInfoVo> periodInfoVos) {
        // The confirmation form is wtte_operconfirm, always opened modally.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_operconfirm");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        long begin = System.currentTimeMillis();
        LOGGER.info("before filterPerson,currentTime:{}", begin);
        // 返回参数
        ValidInfo validInfo = filterPerson(periodInfoVos, operateKey);
        LOGGER.info("before filterPerson,currentTime:{}", System.currentTimeMillis() - begin);
        // Counts go in as strings and the reasons as a JSON array.
        params.put("allnum", String.valueOf(validInfo.getTotalNum()));
        params.put("oknum", String.valueOf(validInfo.getEffectiveNum()));
        params.put("failnum", String.valueOf(validInfo.getNotEffectiveNum()));
        params.put("notEffectiveDescList", JSON.toJSONString(validInfo.getNotEffectiveDescList()));

        int notEffectiveNum = validInfo.getNotEffectiveNum();

        // With fewer than MAX_SHOW_COUNT rejects the height grows 27px per reject from 310px, e.g.
        // 3 rejects give 310 + 3 × 27 = 391px at a width of 567px; with five or more the form
        // keeps its default size.
        if (validInfo.getNotEffectiveNum() < MAX_SHOW_COUNT) {
            StyleCss styleCss = new StyleCss();
            int height = 310 + notEffectiveNum * 27;
            styleCss.setHeight(height + "px");
            styleCss.setWidth("567px");
            formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        }
        // Sets the caption and the operation name passed to the form; a key outside the six cases
        // leaves both unset.
        switch (operateKey) {
            case "frozenbyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.FROZEN_CONFIRM);
                params.put("operatename", attSettleConstants.FROZEN_DESC);
                break;
            }
            case "unfrozenbyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.UNFROZEN_CONFIRM);
                params.put("operatename", attSettleConstants.UNFROZEN_DESC);
                break;
            }
            case "lockbyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.LOCK_CONFIRM);
                params.put("operatename", attSettleConstants.LOCK_DESC);
                break;
            }
            case "unlockbyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.UNLOCK_CONFIRM);
                params.put("operatename", attSettleConstants.UNLOCK_DESC);
                break;
            }
            case "storagebyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.STORAGE_CONFIRM);
                params.put("operatename", attSettleConstants.STORAGE_DESC);
                break;
            }
            case "unstoragebyattperiodbutton": {
                formShowParameter.setCaption(attSettleConstants.UNSTORAGE_CONFIRM);
                params.put("operatename", attSettleConstants.UNSTORAGE_DESC);
                break;
            }
            default:
                break;
        }
        return formShowParameter;
    }

    /**
     * 无可操作人员
     *
     * @param operateKey 操作类型
     */
    private void noticeMessage(String operateKey) {
        // One tip per operation saying the period has no one to act on; any other key shows
        // nothing.
        switch (operateKey) {
            case "frozenbyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可冻结人员。", "AttPeriodChoiceEdit_2",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            case "unfrozenbyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可解冻人员。", "AttPeriodChoiceEdit_3",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            case "lockbyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可锁定人员。", "AttPeriodChoiceEdit_4",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            case "unlockbyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可解锁人员。", "AttPeriodChoiceEdit_5",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            case "storagebyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可封存人员。", "AttPeriodChoiceEdit_6",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            case "unstoragebyattperiodbutton": {
                getView().showTipNotification(ResManager.loadKDString("该期间无可解封人员。", "AttPeriodChoiceEdit_7",
                        "wtc-wtte-formplugin", new Object[0]));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 人员检测
     *
     * @param periodInfoVos 扫描范围内涉及到的人员列表
     */
    private ValidInfo filterPerson(List<PersonAttPeriodInfoVo> periodInfoVos, String operateKey) {
        // Dispatches on the operation key to the matching filter; an unmatched key returns a fresh
        // ValidInfo and leaves the page cache unchanged.
        ValidInfo validInfo = new ValidInfo();

        switch (operateKey) {
            case "frozenbyattperiodbutton": {
                validInfo = filterPersonForFrozen(periodInfoVos);
                break;
            }
            case "unfrozenbyattperiodbutton": {
                validInfo = filterPersonForUnfrozen(periodInfoVos);
                break;
            }
            case "lockbyattperiodbutton": {
                validInfo = filterPersonForLock(periodInfoVos);
                break;
            }
            case "unlockbyattperiodbutton": {
                validInfo = filterPersonForUnLock(periodInfoVos);
                break;
            }
            case "storagebyattperiodbutton": {
                validInfo = filterPersonForStorage(periodInfoVos);
                break;
            }
            case "unstoragebyattperiodbutton": {
                validInfo = filterPersonForUnStorage(periodInfoVos);
                break;
            }
            default:
                break;
        }
        return validInfo;
    }

    /**
     * 封存截止日期不早于期间开始日期且早于期间结束日期（部分封存）
     */
    private boolean isPartStorage(Date storageStart, Date storageEnd, WtteinfoModel wtteinfoModel) {
        // True when storageStart <= storageto < storageEnd; e.g. a range of 1–31 March with
        // storageto 15 March gives true, while storageto 31 March gives false because the range
        // end must be strictly later. storageStart and storageto must not be null, and the caller
        // checks both.
        return storageStart.compareTo(wtteinfoModel.getStorageto()) <= 0 && storageEnd.compareTo(wtteinfoModel.getStorageto()) > 0;
    }

    /**
     * 解封处理
     *
     * @param periodInfoVos 扫描范围内参数
     */
    private ValidInfo filterPersonForUnStorage(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Works on the latest period: a latest storage end time marks a person as stored, and the
        // permission flag decides between operable and a permission reject.
        ValidInfo validInfo = new ValidInfo();
        // People without permission on the latest period but with a latest storage end time are
        // rejected for permission.
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = periodInfoVos.stream().
                filter(vo -> !vo.getLatestHasPermission() && vo.getLatestStorageEndTime() != null)
                .collect(Collectors.toList());
        List<PersonAttPeriodInfoVo> withoutLatestPersonList = new ArrayList<>();
        // People with permission and a latest storage end time start out as operable; the loop
        // below may add more.
        List<PersonAttPeriodInfoVo> effectivePersonList = periodInfoVos.stream().
                filter(vo -> vo.getLatestHasPermission() && vo.getLatestStorageEndTime() != null)
                .collect(Collectors.toList());

        // Loads the wtte_info models for every file id in the period, grouped by getPersonid; only
        // the first model in each group is used below.
        Map<Long, List<WtteinfoModel>> boidMap = AccountInfoImpl.getInstance().queryWtteInfoByFileBoId(
                        periodInfoVos.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(WtteinfoModel::getPersonid));

        // Groups the period rows by file id; only the first row per id is used.
        Map<Long, List<PersonAttPeriodInfoVo>> periodVoMap = periodInfoVos.stream()
                .collect(Collectors.groupingBy(PersonAttPeriodInfoVo::getFileBoId));
        // 最晚期间封存开始时间为空时：部分封存的人员可解封，否则为无最晚期间封存信息的人员
        for (Map.Entry<Long, List<WtteinfoModel>> entry : boidMap.entrySet()) {
            Long fileBoId = entry.getKey();
            WtteinfoModel wtteInfoModel = entry.getValue().get(0);
            PersonAttPeriodInfoVo personAttPeriod = periodVoMap.get(fileBoId).get(0);
            // People with a latest storage start time are left to the two stream filters above.
            if (personAttPeriod.getLatestStorageStartTime() != null) {
                continue;
            }
            // Without a latest storage start, a person is operable when storageto lies inside
            // their earliest unstored range per isPartStorage, e.g. storageto 15 March within 1–31
            // March; otherwise they go to withoutLatestPersonList.
            if (wtteInfoModel.getStorageto() != null && personAttPeriod.getEarliestUnStorageStartTime() != null &&
                    isPartStorage(personAttPeriod.getEarliestUnStorageStartTime(), personAttPeriod.getEarliestUnStorageEndTime(), wtteInfoModel)) {
                effectivePersonList.add(personAttPeriod);
            } else {
                withoutLatestPersonList.add(personAttPeriod);
            }
        }
        // Reasons are offered with MAX_SHOW_COUNT as the limit, permission rejects first, and each
        // loop stops at the first false from addIfNotFull.
        List<String> notEffectiveDescList = new ArrayList<>(16);
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonName() + " " + vo.getPersonNo() + ":" + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message, MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : withoutLatestPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUTLATEST;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message, MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setTotalNum(periodInfoVos.size());
        validInfo.setEffectiveNum(effectivePersonList.size());
        validInfo.setEffectivePersonList(effectivePersonList);
        // The reject count adds only these two lists; it is not derived as total minus operable.
        validInfo.setNotEffectiveNum(withoutLatestPersonList.size() + withoutAuthAttPeriodInfoVos.size());
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        // Each put replaces the value under its key; keys written by a different filter in an
        // earlier run are not cleared.
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(WITHOUTLATESTPERSONLIST, JSON.toJSONString(withoutLatestPersonList));
        pageCache.put(WITHOUT_AUTH_PERIOD_LIST, JSON.toJSONString(withoutAuthAttPeriodInfoVos));
        return validInfo;
    }

    /**
     * 封存操作
     *
     * @param periodInfoVos 扫描范围内参数
     */
    private ValidInfo filterPersonForStorage(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Works on the earliest unstored period, then checks wtte_info for a storage or account
        // date that reaches that period's end.
        ValidInfo validInfo = new ValidInfo();
        List<PersonAttPeriodInfoVo> effectivePersonList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = new LinkedList<>();
        List<PersonAttPeriodInfoVo> withoutEarliestPersonList = new LinkedList<>();
        List<PersonAttPeriodInfoVo> earliestPersonList = new LinkedList<>();
        // Permitted people with no earliest start go to withoutEarliest, and those with both start
        // and end go on to the account check; a permitted person with a start but no end joins no
        // list and is in neither count. Unpermitted people go to withoutEarliest without a start
        // and to the permission list otherwise.
        periodInfoVos.forEach(vo -> {
            // 有查看权限
            if (vo.getEarliestHasPermission()) {
                // 最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                } else {
                    // 最早期间结束时间不为空——存在最早期间
                    if (vo.getEarliestUnStorageEndTime() != null) {
                        earliestPersonList.add(vo);
                    }
                }
            } else {
                // 无权限且最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                }
                // 没有权限——无权限期间人员
                else {
                    withoutAuthAttPeriodInfoVos.add(vo);
                }
            }
        });
        List<PersonAttPeriodInfoVo> withoutAccountPersonList = new ArrayList<>(16);
        // 存在最早期间信息的人员
        if (!CollectionUtils.isEmpty(earliestPersonList)) {
            // toMap throws IllegalStateException if the same file id appears twice in
            // earliestPersonList.
            Map<Long, Date> dateMap = earliestPersonList.stream().collect(Collectors.toMap(
                    PersonAttPeriodInfoVo::getFileBoId,
                    PersonAttPeriodInfoVo::getEarliestUnStorageEndTime));
            // 人员id
            List<Long> withoutAccountList = new ArrayList<>(16);
            QFilter filter = new QFilter("fileboid", "in",
                    earliestPersonList.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList()));
            DynamicObjectCollection collection = wtteInfoHelper.queryOriginalCollection(SELECTFILED,
                    new QFilter[]{filter});
            // 封存截止日期与账户截止日期均早于最早期间结束日期（或为空）的人员视为无个人账户
            collection.stream()
                    .filter(dynamicObject -> {
                        Long fileBoId = dynamicObject.getLong("fileboid");
                        // A row counts as without account when storageto and accountto are each
                        // missing or earlier than the earliest end; e.g. earliest end 31 March,
                        // storageto 10 March and no accountto flag the person, while accountto 31
                        // March compares equal and keeps them operable.
                        return ((dynamicObject.getDate(STORAGETO) == null
                                || dynamicObject.getDate(STORAGETO).compareTo(dateMap.get(fileBoId)) < 0) &&
                                (dynamicObject.getDate("accountto") == null
                                        || dynamicObject.getDate("accountto").compareTo(dateMap.get(fileBoId)) < 0)
                        );
                    }).collect(Collectors.toList()).forEach(dynamicObject -> withoutAccountList.add(dynamicObject.getLong("fileboid")));
            // 无个人账户
            if (!CollectionUtils.isEmpty(withoutAccountList)) {
                // Operable people are those in earliestPersonList whose file id was not flagged,
                // which includes anyone with no wtte_info row at all.
                effectivePersonList = earliestPersonList.stream()
                        .filter(personAttPeriodInfoVo -> !withoutAccountList.contains(personAttPeriodInfoVo.getFileBoId()))
                        .collect(Collectors.toList());
                withoutAccountPersonList.addAll(earliestPersonList.stream()
                        .filter(personAttPeriodInfoVo -> withoutAccountList.contains(personAttPeriodInfoVo.getFileBoId()))
                        .collect(Collectors.toList()));
            } else {
                effectivePersonList = earliestPersonList;
            }
        }
        validInfo.setTotalNum(periodInfoVos.size());
        validInfo.setEffectiveNum(effectivePersonList.size());
        // The reject count is the sum of the three reject lists.
        validInfo.setNotEffectiveNum(
                withoutEarliestPersonList.size() + withoutAccountPersonList.size() + withoutAuthAttPeriodInfoVos.size());
        validInfo.setEffectivePersonList(effectivePersonList);
        // Reasons are offered in the order permission, no account, no earliest period, each loop
        // stopping at the first false from addIfNotFull.
        List<String> notEffectiveDescList = new ArrayList<>(16);
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message, MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : withoutAccountPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUTACCOUNT;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : withoutEarliestPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUTEARLIEST;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        // Writes the operable, no-earliest, no-account and permission lists.
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(WITHOUTEARLIESTPERSONLIST, JSON.toJSONString(withoutEarliestPersonList));
        pageCache.put(WITHOUTACCOUNTPERSONLIST, JSON.toJSONString(withoutAccountPersonList));
        pageCache.put(WITHOUT_AUTH_PERIOD_LIST, JSON.toJSONString(withoutAuthAttPeriodInfoVos));
        return validInfo;
    }

    /**
     * 解锁人员检测
     *
     * @param periodInfoVos 扫描范围内参数
     */
    private ValidInfo filterPersonForUnLock(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Each person with current permission is checked against lockto and storageto from
        // wtte_info; the filter predicate also fills the reject lists and rewrites minStartTime,
        // so it depends on the stream running sequentially.
        ValidInfo validInfo = new ValidInfo();
        // A local helper for wtte_info hides the field of the same name and entity.
        final HRBaseServiceHelper wtteInfoHelper = new HRBaseServiceHelper("wtte_info");
        List<String> notEffectiveDescList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> notLockedList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> storedList = new ArrayList<>(16);
        List<Long> fileBoids = periodInfoVos.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList());
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = new ArrayList<>(16);
        QFilter filter = new QFilter("fileboid", "in", fileBoids);
        DynamicObjectCollection collection =
                wtteInfoHelper.queryOriginalCollection(SELECTFILED, new QFilter[]{filter});
        // Keyed by file id; when rows repeat a file id, the merge function keeps the first.
        Map<Long, DynamicObject> wtteInfoMap = collection.stream().collect(Collectors
                .toMap(dynamicObject -> dynamicObject.getLong("fileboid"),
                        dynamicObject -> dynamicObject, (e1, e2) -> e1));
        // 锁定截止日期不早于最早期间开始日期的人员可解锁
        List<PersonAttPeriodInfoVo> effectivePersonList = periodInfoVos.stream().filter(vo -> {
            if (vo.getCurrentHasPermission()) {
                Long fileBoId = vo.getFileBoId();
                DynamicObject wtteInfo = wtteInfoMap.get(fileBoId);
                // A person with no wtte_info row gets null for both dates and is treated as not
                // locked.
                Date lockto = wtteInfo == null ? null : wtteInfo.getDate("lockto");
                Date storageto = wtteInfo == null ? null : wtteInfo.getDate(STORAGETO);
                // 未设置锁定截止日期——不可解锁
                if (Objects.isNull(lockto)) {
                    // The limit is MAX_SHOW_COUNT. Rejects beyond it are still added to the
                    // error lists and counted; only their message is dropped.
                    if (notEffectiveDescList.size() < MAX_SHOW_COUNT) {
                        String errorinfo = vo.getPersonNo() + " " + vo.getPersonName() + ":"
                                + attSettleConstants.EXCEPTION_LOCKBFSTART;
                        notEffectiveDescList.add(errorinfo);
                    }
                    notLockedList.add(vo);
                    return false;
                }
                // 获取最早起算期间起始时间
                Date minStartTime = vo.getMinStartTime();
                // For example a minStartTime of 1 March with lockto 31 March passes; lockto 28
                // February falls through to the not-locked reject below.
                if (lockto.compareTo(minStartTime) >= 0) {
                    // 根据封存截止日期调整最早期间起始时间
                    if (Objects.nonNull(storageto)) {
                        // With storageto before minStartTime, or with no storageto at all, the new
                        // start is WTCDateUtils.getBeforeDate of the old one.
                        if (storageto.compareTo(minStartTime) < 0) {
                            vo.setMinStartTime(WTCDateUtils.getBeforeDate(minStartTime));
                        } else {
                            // storageto on or after the start and on the same calendar day as
                            // lockto sends the person to storedList; otherwise minStartTime
                            // becomes storageto, e.g. storageto 15 March with lockto 31 March.
                            if (DateUtils.isSameDay(storageto, lockto)) {
                                if (notEffectiveDescList.size() < MAX_SHOW_COUNT) {
                                    String errorinfo = vo.getPersonNo() + " " + vo.getPersonName() + ":"
                                            + attSettleConstants.EXCEPTION_LOCKBFSTART2;
                                    notEffectiveDescList.add(errorinfo);
                                }
                                storedList.add(vo);
                                return false;
                            }
                            vo.setMinStartTime(storageto);
                        }
                    } else {
                        vo.setMinStartTime(WTCDateUtils.getBeforeDate(minStartTime));
                    }
                    // Operable people carry the rewritten minStartTime, and that value is what
                    // gets serialized to the cache below.
                    return true;
                }
                if (notEffectiveDescList.size() < MAX_SHOW_COUNT) {
                    String errorinfo = vo.getPersonNo() + " " + vo.getPersonName() + ":"
                            + attSettleConstants.EXCEPTION_LOCKBFSTART;
                    notEffectiveDescList.add(errorinfo);
                }
                notLockedList.add(vo);
                return false;
            } else {
                // Permission rejects are kept aside and their reasons appended after the stream,
                // so here they come after the lock reasons.
                withoutAuthAttPeriodInfoVos.add(vo);
            }
            return false;
        }).collect(Collectors.toList());
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonName() + " " + vo.getPersonNo() + ":" + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setTotalNum(periodInfoVos.size());
        validInfo.setEffectivePersonList(effectivePersonList);
        validInfo.setEffectiveNum(effectivePersonList.size());
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        // The reject count is total minus operable, so it includes permission rejects even though
        // they are not cached.
        validInfo.setNotEffectiveNum(periodInfoVos.size() - effectivePersonList.size());
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(LOCKBEFORESTART, JSON.toJSONString(notLockedList));
        pageCache.put(LOCKBEFORESTART2, JSON.toJSONString(storedList));
        return validInfo;
    }

    /**
     * 锁定人员检测
     *
     * @param periodInfoVos 扫描范围内参数
     */
    private ValidInfo filterPersonForLock(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Checks each permitted person's accountto and lockto against their latest period end,
        // capping maxEndTime at accountto; like the unlock filter, the predicate also fills the
        // reject lists and changes the person objects.
        ValidInfo validInfo = new ValidInfo();
        List<String> notEffectiveDescList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> lockedList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> unableLockList = new ArrayList<>(16);
        List<Long> fileBoids = periodInfoVos.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList());
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = new ArrayList<>(16);
        QFilter filter = new QFilter("fileboid", "in", fileBoids);
        DynamicObjectCollection collection =
                wtteInfoHelper.queryOriginalCollection(SELECTFILED, new QFilter[]{filter});
        Map<Long, DynamicObject> wtteInfoMap = collection.stream().collect(Collectors
                .toMap(dynamicObject -> dynamicObject.getLong("fileboid"),
                        dynamicObject -> dynamicObject, (e1, e2) -> e1));
        List<PersonAttPeriodInfoVo> effectivePersonList = periodInfoVos.stream().filter(vo -> {
            if (vo.getCurrentHasPermission()) {
                Long fileBoId = vo.getFileBoId();
                DynamicObject wtteInfo = wtteInfoMap.get(fileBoId);
                Date lockto = wtteInfo == null ? null : wtteInfo.getDate("lockto");
                // A person with no wtte_info row gets null for both dates and lands in
                // unableLockList.
                Date accountto = wtteInfo == null ? null : wtteInfo.getDate("accountto");
                // 未设置账户截止日期——不可锁定
                if (Objects.isNull(accountto)) {
                    if (notEffectiveDescList.size() < MAX_SHOW_COUNT) {
                        String errorinfo = vo.getPersonNo() + " " + vo.getPersonName() + ":"
                                + attSettleConstants.EXCEPTION_UNABLELOCK;
                        notEffectiveDescList.add(errorinfo);
                    }
                    unableLockList.add(vo);
                    return false;
                }
                // 获取最晚期间结束日期
                Date maxEndTime = vo.getMaxEndTime();
                // 未锁定——可锁定
                if (Objects.isNull(lockto)) {
                    // Not locked, so operable; if the account ends first, maxEndTime is cut to
                    // accountto, e.g. latest end 31 March and accountto 20 March give 20 March.
                    if (accountto.compareTo(maxEndTime) < 0) {
                        vo.setMaxEndTime(accountto);
                    }
                    return true;
                }
                // Locked but before the latest end, e.g. lockto 10 March against 31 March, is
                // still operable with the same cap; lockto on or after the end is rejected as
                // locked.
                if (lockto.compareTo(maxEndTime) < 0) {
                    if (accountto.compareTo(maxEndTime) < 0) {
                        vo.setMaxEndTime(accountto);
                    }
                    return true;
                }
                if (notEffectiveDescList.size() < MAX_SHOW_COUNT) {
                    String errorinfo = vo.getPersonNo() + " " + vo.getPersonName() + ":"
                            + attSettleConstants.EXCEPTION_ISLOCKED;
                    notEffectiveDescList.add(errorinfo);
                }
                lockedList.add(vo);
                return false;
            } else {
                withoutAuthAttPeriodInfoVos.add(vo);
            }
            return false;
        }).collect(Collectors.toList());
        // Permission reasons are appended after the lock reasons gathered inside the stream.
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonName() + " " + vo.getPersonNo() + ":" + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setTotalNum(periodInfoVos.size());
        validInfo.setEffectivePersonList(effectivePersonList);
        validInfo.setEffectiveNum(effectivePersonList.size());
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        // The reject count is total minus operable, so permission rejects count even though they
        // are not cached.
        validInfo.setNotEffectiveNum(periodInfoVos.size() - effectivePersonList.size());
        // Writes the operable, locked and unable-to-lock lists.
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(ISLOCKED, JSON.toJSONString(lockedList));
        pageCache.put(UNABLELOCK, JSON.toJSONString(unableLockList));
        return validInfo;
    }

    /**
     * 解冻人员检测
     *
     * @param periodInfoVos 扫描范围内参数
     * @return 检测结果
     */
    private ValidInfo filterPersonForUnfrozen(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Uses the same earliest-period split as the storage filter; among people with an earliest
        // period, anyone whose wtte_info row has a frozenstartdate is operable.
        ValidInfo validInfo = new ValidInfo();
        List<PersonAttPeriodInfoVo> effectivePersonList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> withoutEarliestPersonList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> earliestPersonList = new ArrayList<>(16);
        // A permitted person with an earliest start but no end joins no list and is in neither
        // count.
        periodInfoVos.forEach(vo -> {
            // 有查看权限
            if (vo.getEarliestHasPermission()) {
                //最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                } else {//最早期间结束时间不为空——存在最早期间
                    if (vo.getEarliestUnStorageEndTime() != null) {
                        earliestPersonList.add(vo);
                    }
                }
            } else {
                //无权限且最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                }
                //没有权限——无权限期间人员
                else {
                    withoutAuthAttPeriodInfoVos.add(vo);
                }
            }
        });
        //存在最早期间信息的人员中未冻结的人员
        List<PersonAttPeriodInfoVo> unfrozenPersonList = new ArrayList<>(16);
        // When no one has an earliest period, no query runs and the operable list stays empty.
        if (WtteCollectionUtils.isNotEmpty(earliestPersonList)) {
            QFilter filter = new QFilter("fileboid", "in",
                    earliestPersonList.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList()));
            long before = System.currentTimeMillis();
            LOGGER.info("before queryWtteInfo:{}", before);
            DynamicObjectCollection collection = this.wtteInfoHelper.queryOriginalCollection(SELECTFILED, new QFilter[]{filter});
            LOGGER.info("queryWtteInfo cost:{}", System.currentTimeMillis() - before);

            //存在冻结开始日期的人员
            Set<Long> frozenFileBoIds = collection.stream().filter(dynamicObject -> dynamicObject.getDate(FROZENSTARTDATE) != null)
                    .map(wtteInfo -> wtteInfo.getLong("fileboid")).collect(Collectors.toSet());
            // Only frozenstartdate is tested, not frozenenddate; people without a wtte_info row
            // are not in the set and end up in unfrozenPersonList.
            if (!CollectionUtils.isEmpty(frozenFileBoIds)) {
                //已冻结——可解冻
                effectivePersonList = earliestPersonList.stream().filter(vo -> frozenFileBoIds.contains(vo.getFileBoId()))
                        .collect(Collectors.toList());
                //未冻结——不可解冻
                unfrozenPersonList = earliestPersonList.stream().filter(vo -> !frozenFileBoIds.contains(vo.getFileBoId()))
                        .collect(Collectors.toList());
            } else {
                // No one is frozen, so every person with an earliest period is rejected as not
                // frozen.
                unfrozenPersonList = earliestPersonList;
            }
        }
        validInfo.setEffectivePersonList(effectivePersonList);
        validInfo.setEffectiveNum(effectivePersonList.size());
        validInfo.setTotalNum(periodInfoVos.size());
        // The reject count is the sum of the three reject lists.
        validInfo.setNotEffectiveNum(withoutEarliestPersonList.size() + unfrozenPersonList.size() + withoutAuthAttPeriodInfoVos.size());
        List<String> notEffectiveDescList = new ArrayList<>(16);
        // Reasons are offered in the order permission, no earliest period, not frozen, each loop
        // stopping at the first false from addIfNotFull.
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonName() + " " + vo.getPersonNo() + ":" + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : withoutEarliestPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUTEARLIEST;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : unfrozenPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_UNFROZEN;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(WITHOUTEARLIESTPERSONLIST, JSON.toJSONString(withoutEarliestPersonList));
        pageCache.put(UNFROZENPERSONLIST, JSON.toJSONString(unfrozenPersonList));
        pageCache.put(WITHOUT_AUTH_PERIOD_LIST, JSON.toJSONString(withoutAuthAttPeriodInfoVos));
        return validInfo;
    }

    /**
     * 冻结人员检测
     *
     * @param periodInfoVos 扫描范围内参数
     * @return 检测结果
     */
    private ValidInfo filterPersonForFrozen(List<PersonAttPeriodInfoVo> periodInfoVos) {
        // Uses the same earliest-period split; a person is freezable when storageto is missing or
        // before the earliest start, and either both freeze dates are missing or the freeze range
        // strictly covers the earliest period.
        ValidInfo validInfo = new ValidInfo();
        //可冻结人员
        List<PersonAttPeriodInfoVo> effectivePersonList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> withoutAuthAttPeriodInfoVos = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> withoutEarliestPersonList = new ArrayList<>(16);
        List<PersonAttPeriodInfoVo> earliestPersonList = new ArrayList<>(16);
        // Logs only the start time of the filtering.
        LOGGER.info("filterPersonForFrozen begin currTime:{}", System.currentTimeMillis());
        periodInfoVos.forEach(vo -> {
            // 有查看权限
            if (vo.getEarliestHasPermission()) {

                //最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                } else {//最早期间结束时间不为空——存在最早期间
                    if (vo.getEarliestUnStorageEndTime() != null) {
                        earliestPersonList.add(vo);
                    }
                }
            } else {
                //无权限且最早期间开始时间为空——无最早期间信息
                if (vo.getEarliestUnStorageStartTime() == null) {
                    withoutEarliestPersonList.add(vo);
                }
                //没有权限——无权限期间人员
                else {
                    withoutAuthAttPeriodInfoVos.add(vo);
                }
            }
        });
        //存在最早期间信息的人员中已冻结的人员
        List<PersonAttPeriodInfoVo> frozenPersonList = new ArrayList<>(16);
        // The wtte_info query runs only when someone has an earliest period; otherwise the
        // operable and frozen lists stay empty.
        if (!CollectionUtils.isEmpty(earliestPersonList)) {
            //id——最早期间信息
            Map<Long, List<PersonAttPeriodInfoVo>> dateMap = earliestPersonList.stream().collect(Collectors.groupingBy(
                    PersonAttPeriodInfoVo::getFileBoId));
            // The map is grouped by file id, so a repeated id does not throw here; the first row
            // per id supplies the earliest dates.
            QFilter filter = new QFilter("fileboid", "in",
                    earliestPersonList.stream().map(PersonAttPeriodInfoVo::getFileBoId).collect(Collectors.toList()));
            DynamicObjectCollection wtteInfoDynamicObjects = wtteInfoHelper.queryOriginalCollection(SELECTFILED,
                    new QFilter[]{filter});
            //封存截止日期早于最早期间开始日期（或为空），且无冻结记录或冻结区间覆盖最早期间的人员可冻结
            Set<Long> freezableFileBoIds = wtteInfoDynamicObjects.stream()
                    .filter(wtteInfoDynamicObject -> {
                        // Because && binds tighter than ||, the freeze test is both dates missing
                        // or hasInRange. Example: earliest 1–31 March, storageto 28 February and
                        // freeze 15 February–10 April give freezable; freeze 1–31 March fails
                        // because hasInRange needs a strictly earlier start.
                        Long fileBoid = wtteInfoDynamicObject.getLong("fileboid");
                        return ((wtteInfoDynamicObject.getDate(STORAGETO) == null
                                || wtteInfoDynamicObject.getDate(STORAGETO).compareTo(dateMap.get(fileBoid).get(0).getEarliestUnStorageStartTime()) < 0) &&
                                (wtteInfoDynamicObject.getDate(FROZENSTARTDATE) == null && wtteInfoDynamicObject.getDate("frozenenddate") == null
                                        || hasInRange(wtteInfoDynamicObject.getDate(FROZENSTARTDATE), wtteInfoDynamicObject.getDate("frozenenddate"),
                                        dateMap.get(fileBoid).get(0))));
                    }).map(wtteInfo -> wtteInfo.getLong("fileboid")).collect(Collectors.toSet());
            //筛选可冻结人员
            if (!CollectionUtils.isEmpty(freezableFileBoIds)) {
                //可冻结
                effectivePersonList = earliestPersonList.stream().filter(vo -> freezableFileBoIds.contains(vo.getFileBoId()))
                        .collect(Collectors.toList());
                // 存在冻结记录——不可冻结
                frozenPersonList = earliestPersonList.stream().filter(vo -> !freezableFileBoIds.contains(vo.getFileBoId()))
                        .collect(Collectors.toList());
            } else {
                // No one is freezable, so every person with an earliest period is rejected as
                // frozen; people without a wtte_info row are never freezable.
                frozenPersonList = earliestPersonList;
            }
        }
        validInfo.setEffectivePersonList(effectivePersonList);
        validInfo.setEffectiveNum(effectivePersonList.size());
        validInfo.setTotalNum(periodInfoVos.size());
        // The reject count is the sum of the three reject lists.
        validInfo.setNotEffectiveNum(withoutEarliestPersonList.size() + frozenPersonList.size() + withoutAuthAttPeriodInfoVos.size());
        List<String> notEffectiveDescList = new ArrayList<>(16);
        // Reasons are offered in the order permission, no earliest period, frozen, each loop
        // stopping at the first false from addIfNotFull.
        for (PersonAttPeriodInfoVo vo : withoutAuthAttPeriodInfoVos) {
            String message = vo.getPersonName() + " " + vo.getPersonNo() + ":" + attSettleConstants.EXCEPTION_WITHOUT_AUTH;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : withoutEarliestPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_WITHOUTEARLIEST;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        for (PersonAttPeriodInfoVo vo : frozenPersonList) {
            String message = vo.getPersonNo() + " " + vo.getPersonName() + " : " + attSettleConstants.EXCEPTION_FROZEN;
            if (!WtteCollectionUtils.addIfNotFull(notEffectiveDescList, message,MAX_SHOW_COUNT)) {
                break;
            }
        }
        validInfo.setNotEffectiveDescList(notEffectiveDescList);
        final IPageCache pageCache = getView().getPageCache();
        pageCache.put(EFFECTIVEPERSONLIST, JSON.toJSONString(effectivePersonList));
        pageCache.put(WITHOUT_AUTH_PERIOD_LIST, JSON.toJSONString(withoutAuthAttPeriodInfoVos));
        pageCache.put(WITHOUTEARLIESTPERSONLIST, JSON.toJSONString(withoutEarliestPersonList));
        pageCache.put(FROZENPERSONLIST, JSON.toJSONString(frozenPersonList));
        return validInfo;
    }

    /**
     * 判断区间是否覆盖最早期间
     *
     * @param startDate           区间开始
     * @param endDate             区间结束
     * @param personAttPeriod 周期
     */
    private boolean hasInRange(Date startDate, Date endDate, PersonAttPeriodInfoVo personAttPeriod) {
        // Strict on both sides, so an equal start or an equal end counts as not covering; all
        // three dates must be non-null.
        int startCheck = startDate.compareTo(personAttPeriod.getEarliestUnStorageStartTime());
        int endCheck = endDate.compareTo(personAttPeriod.getEarliestUnStorageEndTime());
        return startCheck < 0 && endCheck > 0;
    }
}
