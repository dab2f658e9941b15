package kd.wtc.wtte.formplugin.web.accountinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.wtteinfo.AttPeriodInfoVo;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.wtte.common.model.WtteinfoModel;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.business.accountinfo.AttSettleConstants;
import kd.wtc.wtte.business.accountinfo.IAccountFileAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 选择人员处理
 */
public class AttPersonChoiceEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * One adapter instance, obtained once and held in a static field, serves every query and
     * update in this plugin and is shared by all open dialogs.
     */
    private static final IAccountFileAdapter ACCOUNT_INFO = AccountInfoImpl.getInstance();
    /**
     * Only its WITHOUTOPERATION_PERMISSION_DESC text is read, in doFreezeByPeople when the freeze
     * switch is off.
     */
    private final AttSettleConstants attSettleConstants = new AttSettleConstants();

    /**
     * Runs once when the dialog data is created: it reads the caller's parameters, stores
     * operatetype in the model so later handlers can read it from the data entity, and shapes the
     * layout. flexpanelap10 stays hidden in every mode, and flexpanelap1 is shown again only for
     * lock and unlock by person.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1", "flexpanelap10"});
        // 接收 动态表单面板-处理传递来的参数
        final FormShowParameter parameter = this.getView().getFormShowParameter();
        final String operateType = (String) parameter.getCustomParam("operatetype");
        final String operateKey = (String) parameter.getCustomParam("operatekey");
        // 把operatekey 保存到 view缓存中
        IPageCache pageCache = this.getView().getPageCache();
        // Kept in the page cache rather than in a field because returnDataToParent reads it back
        // on a later request to tell the parent which operation finished.
        pageCache.put("operatekey", operateKey);
        this.getModel().setValue("operatetype", operateType);
        // The period picker starts hidden; propertyChanged shows it only when a lock or unlock
        // radio changes to "1" or "2".
        getView().setVisible(Boolean.FALSE, new String[]{"attperiodf7"});
        // Required flags are set from the radio values already in the model, independent of
        // operatetype, before the mode-specific visibility below.
        loadLockControl();
        // Any operatetype other than the two lock modes leaves these panels as the form defines
        // them. Lock mode hides the unlock controls and the read-only attperiod field, and unlock
        // mode mirrors that.
        if (StringUtils.equals(operateType, AttOperEnum.LOCK_BYPEOPLE.code)) {
            // 按人员锁定
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap8", "flexpanelap9", "unlockto", "attperiod"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap1", "flexpanelap", "flexpanelap7", "lockto"});
        } else if (StringUtils.equals(operateType, AttOperEnum.UNLOCK_BYPEOPLE.code)) {
            // 按人员解锁
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap", "flexpanelap7", "lockto", "attperiod"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap1", "flexpanelap8", "flexpanelap9", "unlockto"});
        }
    }


    /**
     * Sets which inputs are mandatory from the current radio values: "2" makes the period picker
     * required, while "1" makes the explicit dates required. A value other than "1" or "2",
     * including null, changes nothing. The lockradio "1" branch also makes unlockto required,
     * whereas the unlockradio branches never touch lockto.
     */
    private void loadLockControl() {
        String lockradio = (String) this.getModel().getValue("lockradio");
        String unlockradio = (String) this.getModel().getValue("unlockradio");
        if (StringUtils.equals(lockradio, "2")) {
            DateEdit lockto = (DateEdit) getControl("lockto");
            BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
            lockto.setMustInput(false);
            attperiodf7.setMustInput(true);
        } else if (StringUtils.equals(lockradio, "1")) {
            DateEdit unlockto = (DateEdit) getControl("unlockto");
            DateEdit lockto = (DateEdit) getControl("lockto");
            BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
            unlockto.setMustInput(true);
            lockto.setMustInput(true);
            attperiodf7.setMustInput(false);
        }
        // Evaluated independently of lockradio, so when both radios hold a value this block runs
        // second and its attperiodf7 setting wins; for example lockradio "1" with unlockradio "2"
        // ends with attperiodf7 required.
        if (StringUtils.equals(unlockradio, "2")) {
            DateEdit unlockto = (DateEdit) getControl("unlockto");
            BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
            unlockto.setMustInput(false);
            attperiodf7.setMustInput(true);
        } else if (StringUtils.equals(unlockradio, "1")) {
            DateEdit unlockto = (DateEdit) getControl("unlockto");
            BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
            unlockto.setMustInput(true);
            attperiodf7.setMustInput(false);
        }
    }

    /**
     * Registers the OK button for click events and hooks this plugin into the period picker so
     * beforeF7Select can replace its default lookup.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok"});
        BasedataEdit attperiodf7 = this.getView().getControl("attperiodf7");
        attperiodf7.addBeforeF7SelectListener(this);
    }

    /**
     * Only the attperiodf7 picker is handled. Its default lookup is cancelled and the shared
     * helper opens its own period list for the selected attendance person; when no person is
     * chosen the id passed is 0. closedCallBack handles the close event whose action id is
     * "attperiodf7".
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propertyName = args.getProperty().getName();
        if (HRStringUtils.equals(propertyName, "attperiodf7")) {
            // 屏蔽原有业务逻辑
            args.setCancel(true);
            // 考勤档案ID
            long personId = getAttPersonId();
            // 核算期间前基础处理
            AttPeriodF7Utils.attPersonBeforeF7ProcessBase(args, "attperiodf7", this.getView(), this.getClass(),
                    "perattperiodid", personId);
        }
    }

    /**
     * Second half of the confirm flows started in doLockByPeople and doUnlockByPeople. Those
     * methods already wrote the reduced end date into enddate before showing the prompt, so a Yes
     * here only needs the person's accounting record, which afterDoOperation cached as JSON under
     * "wtteinfomodel". The period info is passed as null because the lock and unlock branches of
     * doInvokeOperation never read it. A Cancel, or a cache entry that yields no model, leaves the
     * dialog open with nothing written.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        // 若点击确认，则以人员按期间操作方式进行操作
        if (StringUtils.equalsAny(callBackId, "CONFIRM_LOCK", "CONFIRM_UNLOCK") &&
                MessageBoxResult.Yes.equals(result)) {
            IPageCache pageCache = this.getView().getPageCache();
            String wtteInfoModelStr = pageCache.get("wtteinfomodel");
            WtteinfoModel wtteInfoModel = JSONObject.parseObject(wtteInfoModelStr, WtteinfoModel.class);
            if (wtteInfoModel != null) {
                doInvokeOperation(null, wtteInfoModel);
            }
        }
    }

    /**
     * After the period picker closes, the helper writes the chosen period into the model. The
     * first PerAttPeriodReport in the returned "perperiodentity" list then supplies the date
     * range. minstartdate and maxenddate are what the lock and unlock checks and updates read
     * later, so they must follow the picked period. Null return data leaves the previous range
     * unchanged.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("attperiodf7".equals(actionId)) {
            AttPeriodF7Utils.attPeriodCloseCallBack(closedCallBackEvent, this.getModel(), "attperiodf7",
                    "perattperiodid");
            @SuppressWarnings("unchecked")
            HashMap<String, Object> returnData = (HashMap<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                @SuppressWarnings("unchecked")
                List<PerAttPeriodReport> perAttPeriodReports = (List<PerAttPeriodReport>) returnData.get(
                        "perperiodentity");
                //所选期间开始日期
                Date perAttBeginDate = perAttPeriodReports.get(0).getPerAttBeginDate();
                //所选期间结束日期
                Date perAttEndDate = perAttPeriodReports.get(0).getPerAttEndDate();
                this.getModel().setValue("minstartdate", perAttBeginDate);
                this.getModel().setValue("maxenddate", perAttEndDate);
            }
        }
    }

    /**
     * 获取考勤档案ID
     *
     * @return 考勤档案ID
     */
    private long getAttPersonId() {
        // Returns 0 rather than null when no person is selected, and propertyChanged uses that 0
        // as its signal to stop. The id comes from the "attperson.id" property, while getAttFileId
        // reads "boid" from the same selected object.
        long attPersonId = 0L;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject attFileAuth = dataEntity.getDynamicObject("attperson");
        if (attFileAuth != null) {
            attPersonId = attFileAuth.getLong("attperson.id");
        }
        return attPersonId;
    }

    /**
     * 获取考勤档案BoId
     *
     * @return 考勤档案BoId
     */
    private long getAttFileId() {
        // Same lookup as getAttPersonId but reading "boid". This id keys every service query and
        // update in the plugin, and is 0 when nothing is selected.
        long attFileBoId = 0L;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject attFileAuth = dataEntity.getDynamicObject("attperson");
        if (attFileAuth != null) {
            attFileBoId = attFileAuth.getLong("boid");
        }
        return attFileBoId;
    }

    /**
     * Reacts to four groups of fields: the selected person, the lock/unlock radios, the period
     * picker, and the lockto/unlockto dates. operatetype is read from the data entity, where
     * afterCreateNewData stored it. Each group is an independent if, and only the person branch
     * returns early.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String propName = propertyChangedArgs.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String operateType = dataEntity.getString("operatetype");
        // 当考勤人员发生改变的时候
        if (StringUtils.equals(propName, "attperson")) {
            // 考勤档案BoId
            long attFileBoId = getAttFileId();
            // 获取考勤档案ID
            long personId = getAttPersonId();
            // A 0 id means the person field is empty, for example after a validator set attperson
            // to null, so nothing is loaded.
            if (personId == 0) {
                return;
            }
            // "按人员锁定"、"按人员解锁"
            if (StringUtils.equalsAny(operateType,
                    AttOperEnum.LOCK_BYPEOPLE.code,
                    AttOperEnum.UNLOCK_BYPEOPLE.code)) {
                // For lock and unlock, the last period stored in the page cache for this person
                // pre-fills the date range, the period row id and the picker. With no cached
                // period these fields keep their previous values.
                WTCPageCache wtcPageCache = new WTCPageCache(getView());
                // 考勤档案所选最终期间
                PerAttPeriodReport cacheAttperiod = AttPeriodF7Utils.getCacheAttperiod(
                        personId, wtcPageCache);
                if (Objects.nonNull(cacheAttperiod)) {
                    String id = cacheAttperiod.getId();
                    Date perAttBeginDate = cacheAttperiod.getPerAttBeginDate();
                    Date perAttEndDate = cacheAttperiod.getPerAttEndDate();
                    Long attPeriodId = cacheAttperiod.getAttPeriodId();
                    // 所选期间开始日期
                    this.getModel().setValue("minstartdate", perAttBeginDate);
                    // 所选期间截至日期
                    this.getModel().setValue("maxenddate", perAttEndDate);
                    this.getModel().setValue("perattperiodid", id);
                    this.getModel().setValue("attperiodf7", attPeriodId);
                }
            }
            // "按人员冻结"、"按人员解除冻结"、"按人员封存"、"按人员解封"
            if (StringUtils.equalsAny(operateType,
                    AttOperEnum.FREEZE_BYPEOPLE.code,
                    AttOperEnum.UNFREEZE_BYPEOPLE.code, AttOperEnum.ARCHIVE_BYPEOPLE.code,
                    AttOperEnum.UNARCHIVE_BYPEOPLE.code)) {
                // 调用服务接口
                AttPeriodInfoVo attPeriodInfoVo = ACCOUNT_INFO.queryPersonsAttPeriod(attFileBoId);
                // Freeze, unfreeze, archive and unarchive load the person's period state and
                // accounting record by file boid. With no record the change stops before
                // validation, so nothing is cached or displayed.
                List<Long> attFileIds = Collections.singletonList(attFileBoId);
                List<WtteinfoModel> wtteInfoModels = ACCOUNT_INFO.queryWtteInfoByFileBoId(attFileIds);
                if (CollectionUtils.isEmpty(wtteInfoModels)) {
                    return;
                }
                // Only the first record is used, since the query asks for a single file id.
                WtteinfoModel wtteinfoModel = wtteInfoModels.get(0);
                //  处理考勤返回信息
                boolean checkattPeriodValid = processAttPeriodInfoVo(attPeriodInfoVo, wtteinfoModel, operateType);
                // 若不符合条件，直接返回
                if (!checkattPeriodValid) {
                    // A false result comes either from null period info, which shows no message,
                    // or from a permission check that has already notified the user and cleared
                    // attperson and attperiod.
                    return;
                }
                // 将返回到的考勤期间信息存入页面缓存 personattperiod
                String personAttPeriodStr = JSON.toJSONString(attPeriodInfoVo);
                IPageCache pageCache = this.getView().getPageCache();
                // Cached as JSON because afterDoOperation runs on a later request and rebuilds the
                // AttPeriodInfoVo from this entry; the lock modes never write it.
                pageCache.put("personattperiod", personAttPeriodStr);
                // 根据不同的操作类型显示不同的核算期间
                String periodName = StringUtils.equalsAny(operateType, AttOperEnum.FREEZE_BYPEOPLE.code,
                        AttOperEnum.UNFREEZE_BYPEOPLE.code, AttOperEnum.ARCHIVE_BYPEOPLE.code)
                        ? attPeriodInfoVo.getAttPeriodName()
                        : attPeriodInfoVo.getLatestAttPeriodName();
                // Freeze, unfreeze and archive show the current period name. Unarchive shows the
                // latest stored period name, falling back to the current name when that is null.
                this.getModel().setValue("attperiod",
                        periodName == null ? attPeriodInfoVo.getAttPeriodName() : periodName);
                // 清空之前选择的期间
                this.getModel().setValue("attperiodf7", null);
            }
        }
        // Both radios share one handler. "2" shows the period picker and makes it the only
        // required input. "1" keeps the picker visible but optional and requires both date fields.
        // Unlike loadLockControl, each branch sets lockto and unlockto together whichever radio
        // changed, and the read-only attperiod field is hidden in either case.
        if (StringUtils.equals(propName, "lockradio") || StringUtils.equals(propName, "unlockradio")) {
            String value = (String) this.getModel().getValue(propName);
            if (StringUtils.equals(value, "2")) {
                getView().setVisible(Boolean.FALSE, new String[]{"attperiod"});
                getView().setVisible(Boolean.TRUE, new String[]{"attperiodf7"});
                DateEdit unlockto = (DateEdit) getControl("unlockto");
                DateEdit lockto = (DateEdit) getControl("lockto");
                BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
                unlockto.setMustInput(false);
                lockto.setMustInput(false);
                attperiodf7.setMustInput(true);
            } else if (StringUtils.equals(value, "1")) {
                getView().setVisible(Boolean.FALSE, new String[]{"attperiod"});
                getView().setVisible(Boolean.TRUE, new String[]{"attperiodf7"});
                DateEdit unlockto = (DateEdit) getControl("unlockto");
                DateEdit lockto = (DateEdit) getControl("lockto");
                BasedataEdit attperiodf7 = (BasedataEdit) getControl("attperiodf7");
                unlockto.setMustInput(true);
                lockto.setMustInput(true);
                attperiodf7.setMustInput(false);
            }
        }
        // Picker changes are delegated to the shared helper together with the current attendance
        // person id.
        if (StringUtils.equals(propName, "attperiodf7")) {
            Long personId = getAttPersonId();
            AttPeriodF7Utils.changePeriodF7Selected(propertyChangedArgs, propName, this.getView(), personId);
        }
        // 若操作是锁定解锁，则选择的起始日期也是最终的截至日期
        if (StringUtils.equals(propName, "lockto") || StringUtils.equals(propName, "unlockto")) {
            // An explicit date collapses the range to one day; choosing day 15 sets both
            // minstartdate and maxenddate to day 15. doLockByPeople checks maxenddate,
            // doUnlockByPeople checks minstartdate, and the lock and unlock updates receive this
            // one-day range.
            Date chosenDate = (Date) this.getModel().getValue(propName);
            this.getModel().setValue("minstartdate", chosenDate);
            this.getModel().setValue("maxenddate", chosenDate);
        }
    }

    /**
     * 校验人员考勤期间信息及权限
     *
     * @param attPeriodInfoVo 考勤期间
     * @param wtteinfoModel   人员核算信息对象
     * @param operateType     操作选择信息
     * @return 是否校验通过
     */
    private boolean processAttPeriodInfoVo(AttPeriodInfoVo attPeriodInfoVo, WtteinfoModel wtteinfoModel, String operateType) {
        // A null result from the service fails quietly: no message is shown and no field is
        // cleared.
        if (attPeriodInfoVo == null) {
            return false;
        } else {
            // The format takes the start and end of the period as yyyy-MM-dd strings in %1$s and
            // %2$s; a period from day 1 to day 31 fills in those two dates.
            String format = ResManager.loadKDString("您无“%1$s~%2$s”期间的人员管理权限，无法操作。 ", "AttPersonChoiceEditPlugin_0", "wtc-wtte-formplugin", new Object[0]);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // The else branch is reached in practice only for unarchive, because this method is
            // called only from the freeze/unfreeze/archive/unarchive branch of propertyChanged.
            // Freeze, unfreeze and archive act on the earliest unstored period, so its permission
            // is the one checked.
            if (StringUtils.equalsAny(operateType, AttOperEnum.FREEZE_BYPEOPLE.code,
                    AttOperEnum.UNFREEZE_BYPEOPLE.code, AttOperEnum.ARCHIVE_BYPEOPLE.code)) {
                // 校验最早未封存期间的权限
                boolean earlistAttAuth = attPeriodInfoVo.getEarliestHasPermission();
                if (!earlistAttAuth) {
                    String message;
                    // Both ends of the earliest unstored period are needed to name it; if either
                    // is missing, the generic no-period message is shown instead.
                    if (attPeriodInfoVo.getEarliestUnStorageEndTime() != null &&
                            attPeriodInfoVo.getEarliestUnStorageStartTime() != null) {
                        message = String.format(format, dateFormat.format(attPeriodInfoVo.getEarliestUnStorageStartTime()),
                                dateFormat.format(attPeriodInfoVo.getEarliestUnStorageEndTime()));
                    } else {
                        message = ResManager.loadKDString("该人员无可用封存期间，请联系管理员。", "AttPersonChoiceEditPlugin_1", "wtc-wtte-formplugin", new Object[0]);
                    }
                    this.getView().showErrorNotification(message);
                    // The person and the shown period are cleared so the denied selection does not
                    // stay on the form.
                    this.getModel().setValue("attperson", null);
                    this.getModel().setValue("attperiod", null);
                }
                return earlistAttAuth;
            } else {
                // 最后一次已封存期间校验返回值
                boolean latestAttAuth = attPeriodInfoVo.getLatestHasPermission();
                // Unarchive acts on the latest stored period, so that permission is checked, but a
                // denial is still accepted in the case handled below.
                if (!latestAttAuth) {
                    String message;
                    // 校验期间是否符合范围
                    if (attPeriodInfoVo.getLatestStoragedStartTime() != null && attPeriodInfoVo.getLatestStoragedEndTime() != null) {
                        message = String.format(format, dateFormat.format(attPeriodInfoVo.getLatestStoragedStartTime()),
                                dateFormat.format(attPeriodInfoVo.getLatestStoragedEndTime()));
                    } else {
                        // 未封存、无最早未封存期间，或封存截止日期落在最早未封存期间内时，视为合法
                        if (wtteinfoModel.getStorageto() == null || attPeriodInfoVo.getEarliestUnStorageStartTime() == null ||
                                isPartStorage(attPeriodInfoVo.getEarliestUnStorageStartTime(), attPeriodInfoVo.getEarliestUnStorageEndTime(), wtteinfoModel)) {
                            // Example of the accepted case: an earliest unstored period from day 1
                            // to day 31 with storageto on day 15 passes isPartStorage, so the
                            // method returns true without any message and without clearing the
                            // person.
                            return true;
                        }
                        message = ResManager.loadKDString("该人员无可用封存期间，请联系管理员。", "AttPersonChoiceEditPlugin_1", "wtc-wtte-formplugin", new Object[0]);
                    }
                    this.getView().showErrorNotification(message);
                    this.getModel().setValue("attperson", null);
                    this.getModel().setValue("attperiod", null);
                }
                return latestAttAuth;
            }
        }
    }

    /**
     * 校验封存截至日期是否在期间内
     */
    private boolean isPartStorage(Date storageStart, Date storageEnd, WtteinfoModel wtteinfoModel) {

        // True when storageto lies in [storageStart, storageEnd): the start day counts and the end
        // day does not. With a period from day 1 to day 31, storageto on day 1 or day 15 gives
        // true, and on day 31 gives false, because storageEnd must be strictly later. Both callers
        // check that storageto is non-null before calling.
        return storageStart.compareTo(wtteinfoModel.getStorageto()) <= 0
                && storageEnd.compareTo(wtteinfoModel.getStorageto()) > 0;
    }

    /**
     * 执行人员账户服务
     *
     * @param personAttPeriod 最终期间对象
     * @param wtteInfoModel   人员核算信息对象
     */
    private void doInvokeOperation(AttPeriodInfoVo personAttPeriod, WtteinfoModel wtteInfoModel) {
        // Writes the operation through the account service for the selected file. When the
        // transaction block ends normally, it returns "ok" to the parent and closes, including
        // when no branch matched or a needed period object was null and no update was sent. Dates
        // come from the model: startdate and enddate, which the validators set just before
        // calling, and minstartdate/maxenddate for the lock modes.
        DynamicObject dataEntity = getModel().getDataEntity();
        // All service updates run inside this one transaction handle. An exception marks it for
        // rollback and is rethrown, so returnDataToParent is skipped and the dialog stays open on
        // failure.
        try (TXHandle txHandle = TX.required()) {
            try {
                String operateType = dataEntity.getString("operatetype");
                Date startDate = dataEntity.getDate("startdate");
                Date endDate = dataEntity.getDate("enddate");
                Long attFileId = this.getAttFileId();
                // The service takes a map keyed by file boid whose value holds the fields to
                // write. fieldMap is put into map before the operation-specific keys are added,
                // which works because map holds the same fieldMap object.
                Map<Long, Map<String, Object>> map = new HashMap<>(16);
                Map<String, Object> fieldMap = new HashMap<>(16);
                fieldMap.put("personnumber", wtteInfoModel.getPersonnumber());
                map.put(attFileId, fieldMap);
                // Freeze adds the frozen range, the period id and the flag from the period info.
                // Without period info the fields are filled but no update call is made.
                if (StringUtils.equals(operateType, AttOperEnum.FREEZE_BYPEOPLE.code)) {
                    fieldMap.put("frozenstartdate", startDate);
                    fieldMap.put("frozenenddate", endDate);
                    if (personAttPeriod != null) {
                        fieldMap.put("maybecultbyparam", personAttPeriod.isMaybeCultByParam());
                        fieldMap.put("attperattperiodid", personAttPeriod.getAttPeriodId());
                        ACCOUNT_INFO.updateFrozenScopeByFileBoId(map, null, personAttPeriod.getEarliestUnStorageStartTime(),
                                personAttPeriod.getEarliestUnStorageEndTime());
                    }
                } else if (StringUtils.equals(operateType, AttOperEnum.UNFREEZE_BYPEOPLE.code)) {
                    // Unfreeze needs only the file id list and the earliest unstored range; the
                    // startdate and enddate read above are not used here.
                    if (personAttPeriod != null) {
                        ACCOUNT_INFO.updateUnFrozenScopeByFileBoId(Collections.singletonList(attFileId), null,
                                personAttPeriod.getEarliestUnStorageStartTime(),
                                personAttPeriod.getEarliestUnStorageEndTime());
                    }
                } else if (StringUtils.equalsAny(operateType, AttOperEnum.LOCK_BYPEOPLE.code)) {
                    // Lock and unlock ignore personAttPeriod, which is null on the confirm path.
                    // They send enddate as the new lock or unlock date together with the
                    // minstartdate to maxenddate range.
                    fieldMap.put("lockto", endDate);
                    Date perAttBeginDate = (Date) this.getModel().getValue("minstartdate");
                    Date perAttEndDate = (Date) this.getModel().getValue("maxenddate");
                    ACCOUNT_INFO.updateLockToByFileBoId(map, null, perAttBeginDate, perAttEndDate);
                } else if (StringUtils.equalsAny(operateType, AttOperEnum.UNLOCK_BYPEOPLE.code)) {
                    fieldMap.put("unlockto", endDate);
                    Date perAttBeginDate = (Date) this.getModel().getValue("minstartdate");
                    Date perAttEndDate = (Date) this.getModel().getValue("maxenddate");
                    ACCOUNT_INFO.updateUnlockToByFileBoId(map, null, perAttBeginDate, perAttEndDate);
                } else if (StringUtils.equalsAny(operateType, AttOperEnum.ARCHIVE_BYPEOPLE.code)) {
                    // Archive sends enddate as the new storage date with the earliest unstored
                    // range. Unarchive sends it with the latest stored range, and there enddate is
                    // null when the latest period is the first one.
                    fieldMap.put("storageto", endDate);
                    if (personAttPeriod != null) {
                        ACCOUNT_INFO.updateStoragetoByFileBoId(map, null, personAttPeriod.getEarliestUnStorageStartTime(),
                                personAttPeriod.getEarliestUnStorageEndTime(), false);
                    }
                } else if (StringUtils.equalsAny(operateType, AttOperEnum.UNARCHIVE_BYPEOPLE.code)) {
                    fieldMap.put("storageto", endDate);
                    if (personAttPeriod != null) {
                        ACCOUNT_INFO.updateUnstoragetoByFileBoId(map, null, personAttPeriod.getLatestStoragedStartTime(),
                                personAttPeriod.getLatestStoragedEndTime(), false);
                    }
                }
            } catch (Exception e) {
                // Marked before rethrowing so that writes made before the failure are rolled back
                // when the handle closes.
                txHandle.markRollback();
                throw e;
            }
        }
        // 执行完毕之后，返回数据给父页面并关闭当前页面
        this.returnDataToParent();
    }

    /**
     * Runs after any form operation; it does not check which operation key ran. On success it
     * works out what the selected person's operation requires and hands off to the matching
     * validator.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 操作结果
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (!operationResult.isSuccess()) {
            return;
        }
        // 操作类型
        String operateType = (String) this.getModel().getValue("operatetype");
        long attFileId = this.getAttFileId();
        // 从缓存中获取调用接口获取到的信息
        IPageCache pageCache = this.getView().getPageCache();
        // Written in propertyChanged only for freeze, unfreeze, archive and unarchive. The lock
        // modes write no entry here, and their paths do not depend on it.
        String personAttPeriodStr = pageCache.get("personattperiod");
        AttPeriodInfoVo personAttPeriod = JSONObject.parseObject(personAttPeriodStr, AttPeriodInfoVo.class);
        List<Long> attFileIds = Collections.singletonList(attFileId);
        // The record is queried again here rather than taken from a cache, so the checks below use
        // the lock, freeze and storage dates as they are now.
        List<WtteinfoModel> wtteInfoModels = ACCOUNT_INFO.queryWtteInfoByFileBoId(attFileIds);
        if (CollectionUtils.isEmpty(wtteInfoModels)) {
            return;
        }
        // 使用权限逻辑
        final AttOperEnum attOperEnumByCode = AttOperEnum.getAttOperEnumByCode(operateType);
        // An operatetype with no matching enum entry stops here without any message.
        if (attOperEnumByCode == null) {
            return;
        }
        // Checks the current user against the permission item attached to the operation type, on
        // the "wtp_perattperiodreport" entity of the "wtam" app.
        final boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "wtam", "wtp_perattperiodreport", attOperEnumByCode.permItemId);
        if (!hasPerm) {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("没有操作权限。", "AttPersonChoiceEditPlugin_2", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // 将查询到的考勤数据存中缓存中 wtteinfomodel
        WtteinfoModel wtteInfoModel = wtteInfoModels.get(0);
        // Cached before the validators run because a confirm prompt ends this request;
        // confirmCallBack restores this model from the JSON to finish the update.
        pageCache.put("wtteinfomodel", JSON.toJSONString(wtteInfoModel));
        // 核算至日期
        Date accountTo = wtteInfoModel.getAccountto();
        // 冻结开始日期
        Date frozenStartDate = wtteInfoModel.getFrozenstartdate();
        Date frozenEndDate = wtteInfoModel.getFrozenenddate();
        // Formatted once for the lock and archive messages; it stays null when the person has
        // never been accounted.
        String accountToStr = null;
        if (accountTo != null) {
            // 格式化日期字符串
            accountToStr = new SimpleDateFormat("yyyy-MM-dd").format(accountTo);
        }
        if (StringUtils.equals(operateType, AttOperEnum.FREEZE_BYPEOPLE.code)) {
            // 按人员冻结
            doFreezeByPeople(frozenStartDate, frozenEndDate, wtteInfoModel, personAttPeriod);
        } else if (StringUtils.equals(operateType, AttOperEnum.UNFREEZE_BYPEOPLE.code)) {
            doUnFreezeByPeople(frozenStartDate, frozenEndDate, wtteInfoModel, personAttPeriod);
        } else if (StringUtils.equals(operateType, AttOperEnum.LOCK_BYPEOPLE.code)) {
            // Lock also needs the file's earliest effective date, read from the "bsed" property of
            // the file queried by boid.
            AttFileQueryParam param = new AttFileQueryParam();
            param.setProperties("bsed");
            param.setBoId(attFileId);
            IAttFileQueryService service = new AttFileQueryServiceImpl();
            DynamicObject dynamicObject = service.queryOneAttFiles(param);
            Date personStartDate = dynamicObject.getDate("bsed");
            // 按人员锁定
            doLockByPeople(accountTo, accountToStr, personStartDate, wtteInfoModel, personAttPeriod);
            // Refreshes the picker display after the lock branch, which may have cleared
            // attperiodf7.
            this.getView().updateView("attperiodf7");
        } else if (StringUtils.equals(operateType, AttOperEnum.UNLOCK_BYPEOPLE.code)) {
            // 按人员解锁
            doUnlockByPeople(wtteInfoModel, personAttPeriod);
            // 解锁之后，最终期间需要刷新
            this.getView().updateView("attperiodf7");
        } else if (StringUtils.equals(operateType, AttOperEnum.ARCHIVE_BYPEOPLE.code)) {
            // 按人员封存
            doStorageByPeople(accountTo, accountToStr, wtteInfoModel, personAttPeriod);
        } else if (StringUtils.equals(operateType, AttOperEnum.UNARCHIVE_BYPEOPLE.code)) {
            // 按人员解封
            doUnstorageByPeople(wtteInfoModel, personAttPeriod);
        }

    }

    /**
     * 按人员冻结
     *
     * @param frozenStartDate 冻结起始时间
     * @param frozenEndDate   冻结截止日期
     * @param wtteInfoModel   人员核算信息对象
     * @param personAttPeriod 最终期间
     */
    private void doFreezeByPeople(Date frozenStartDate, Date frozenEndDate, WtteinfoModel wtteInfoModel, AttPeriodInfoVo personAttPeriod) {
        // Freezing is blocked entirely while the system parameter is off. A null result from
        // isFrozenOpen is not equal to FALSE, so it lets the freeze continue.
        if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
            this.getView().showTipNotification(attSettleConstants.WITHOUTOPERATION_PERMISSION_DESC);
            return;
        }
        // Without both ends of the earliest unstored period there is nothing to freeze; the same
        // check appears in unfreeze and archive.
        if (personAttPeriod == null || personAttPeriod.getEarliestUnStorageEndTime() == null ||
                personAttPeriod.getEarliestUnStorageStartTime() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用封存期间，请联系管理员。", "AttPersonChoiceEditPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            this.getModel().setValue("attperson", null);
            this.getModel().setValue("attperiod", null);
        } else {
            // 冻结范围已覆盖该期间时提示用户
            if (frozenStartDate != null && frozenEndDate != null && hasInRange(frozenStartDate, frozenEndDate, personAttPeriod)) {
                // The period counts as already frozen when the stored frozen range covers it
                // completely (see hasInRange); frozen days 1 to 31 cover a period of days 1 to 30,
                // so only a tip is shown and the selection is cleared.
                String message = String.format(ResManager.loadKDString("%1$s：\"%2$s\"期间已为冻结状态。", "AttPersonChoiceEditPlugin_3", "wtc-wtte-formplugin", new Object[0]),
                        wtteInfoModel.getPersonnumber() + " " + wtteInfoModel.getPersonname(), personAttPeriod.getAttPeriodName());
                this.getView().showTipNotification(message);
                this.getModel().setValue("attperson", null);
                this.getModel().setValue("attperiod", null);
            } else {
                // 校验通过，设置冻结起止日期
                this.getModel().setValue("startdate", personAttPeriod.getEarliestUnStorageStartTime());
                // The frozen range that doInvokeOperation writes is exactly the earliest unstored
                // period, passed through startdate and enddate.
                this.getModel().setValue("enddate", personAttPeriod.getEarliestUnStorageEndTime());
                doInvokeOperation(personAttPeriod, wtteInfoModel);
            }
        }
    }

    /**
     * 按人员解冻
     *
     * @param frozenStartDate 冻结起始时间
     * @param frozenEndDate   冻结截止日期
     * @param wtteInfoModel   人员核算信息对象
     * @param personAttPeriod 最终期间信息
     */
    private void doUnFreezeByPeople(Date frozenStartDate, Date frozenEndDate, WtteinfoModel wtteInfoModel, AttPeriodInfoVo personAttPeriod) {
        // Mirrors freeze with the same period check. A person with no stored frozen start or end
        // is treated as already unfrozen; only whether the two dates exist is checked, not whether
        // they overlap the period.
        if (personAttPeriod == null || personAttPeriod.getEarliestUnStorageEndTime() == null ||
                personAttPeriod.getEarliestUnStorageStartTime() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用封存期间，请联系管理员。", "AttPersonChoiceEditPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            this.getModel().setValue("attperson", null);
            this.getModel().setValue("attperiod", null);
        } else {
            if ((frozenStartDate == null || frozenEndDate == null)) {
                String message = String.format(ResManager.loadKDString("%1$s：\"%2$s\"期间已为未冻结状态。", "AttPersonChoiceEditPlugin_4", "wtc-wtte-formplugin", new Object[0]),
                        wtteInfoModel.getPersonnumber() + " " + wtteInfoModel.getPersonname(), personAttPeriod.getAttPeriodName());
                this.getView().showTipNotification(message);
                this.getModel().setValue("attperson", null);
                this.getModel().setValue("attperiod", null);
            } else {
                doInvokeOperation(personAttPeriod, wtteInfoModel);
            }
        }
    }

    /**
     * 判断冻结范围是否覆盖最早未封存期间
     *
     * @param startDate       冻结开始日期
     * @param endDate         冻结结束日期
     * @param personAttPeriod 最早未封存期间信息
     * @return 判断结果
     */
    private boolean hasInRange(Date startDate, Date endDate, AttPeriodInfoVo personAttPeriod) {
        // Inclusive containment of the earliest unstored period in the frozen range. Frozen days 5
        // to 31 against a period of days 1 to 30 give false, because 5 is after 1. Both period
        // ends must be non-null, and doFreezeByPeople checks them before calling.
        return startDate.compareTo(personAttPeriod.getEarliestUnStorageStartTime()) <= 0 &&
                endDate.compareTo(personAttPeriod.getEarliestUnStorageEndTime()) >= 0;
    }

    /**
     * 按人员锁定
     *
     * @param accountTo       人员核算至
     * @param accountToStr    人员核算至日期字符串
     * @param personStartDate 人员信息的最早生效日期
     * @param wtteInfoModel   人员核算相关信息记录
     * @param personAttPeriod 最终期间
     */
    private void doLockByPeople(Date accountTo, String accountToStr, Date personStartDate, WtteinfoModel wtteInfoModel, AttPeriodInfoVo personAttPeriod) {
        // Requires maxenddate, which is filled by picking a period, from the cached period or by
        // an explicit lock date. The checks then run in order: never accounted, already locked,
        // beyond the accounted date, before the file's effective date. Each failure clears the
        // shown period and the picker but keeps the person.
        if (this.getModel().getValue("maxenddate") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用锁定期间，请联系管理员。", "AttPersonChoiceEditPlugin_5", "wtc-wtte-formplugin", new Object[0]));
            this.getModel().setValue("attperiod", null);
            this.getModel().setValue("attperiodf7", null);
        } else {
            // 未核算，不允许锁定
            if (Objects.isNull(accountTo)) {
                String message = ResManager.loadKDString("该人员未参与过核算，不允许锁定。", "AttPersonChoiceEditPlugin_6", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showTipNotification(message);
                this.getModel().setValue("attperiod", null);
                this.getModel().setValue("attperiodf7", null);
                return;
            }
            Date maxEndDate = (Date) this.getModel().getValue("maxenddate");
            String lockType = (String) this.getModel().getValue("lockradio");
            // With radio "1" the typed lock date is used; any other value uses the end of the
            // chosen period.
            Date lockTo = StringUtils.equals("1", lockType)
                    ? (Date) this.getModel().getValue("lockto")
                    : maxEndDate;
            // 判断是否已经锁定
            Date oldLockTo = wtteInfoModel.getLockto();
            // The person counts as already locked when the stored lock date is on or after the
            // target; a stored day 20 with a target of day 20 or day 15 stops here.
            boolean isLocked = oldLockTo != null &&
                    (oldLockTo.after(lockTo) || oldLockTo.compareTo(lockTo) == 0);
            if (isLocked) {
                String format = ResManager.loadKDString("原已锁定至%s，无需再次锁定。", "AttPersonChoiceEditPlugin_7", "wtc-wtte-formplugin", new Object[0]);
                String message = String.format(Locale.ROOT, format, new SimpleDateFormat("yyyy-MM-dd").format(oldLockTo));
                this.getView().showTipNotification(message);
                this.getModel().setValue("attperiod", null);
                this.getModel().setValue("attperiodf7", null);
                return;
            }

            // Written before the range checks so the normal path sends lockTo; the next branch
            // overwrites it with accountTo.
            this.getModel().setValue("enddate", lockTo);
            // A target past the accounted date is cut back to accountTo and needs confirmation.
            // With accountTo day 20 and a target of day 31, enddate becomes day 20, the prompt is
            // shown, and only a Yes in confirmCallBack performs the update. isSameDay keeps a
            // time-of-day difference on the same day from counting as later.
            if (lockTo.after(accountTo) && !DateUtils.isSameDay(lockTo, accountTo)) {
                String format = ResManager.loadKDString("未核算日期不允许锁定，根据人员核算信息，本次仅锁定至%s，确认继续？", "AttPersonChoiceEditPlugin_8", "wtc-wtte-formplugin", new Object[0]);
                String message = String.format(Locale.ROOT, format, accountToStr);
                this.getModel().setValue("enddate", accountTo);
                ConfirmCallBackListener confirmListener = new ConfirmCallBackListener("CONFIRM_LOCK");
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, confirmListener);
                // Cleared right after opening the prompt, whatever the answer turns out to be; the
                // lock update reads the date range fields, not these.
                this.getModel().setValue("attperiod", null);
                this.getModel().setValue("attperiodf7", null);
            } else if (lockTo.before(personStartDate)) {
                String format = ResManager.loadKDString("人员未生效，无需锁定。人员的最早生效日期：%s。", "AttPersonChoiceEditPlugin_9", "wtc-wtte-formplugin", new Object[0]);
                String message = String.format(Locale.ROOT, format, new SimpleDateFormat("yyyy-MM-dd").format(personStartDate));
                this.getView().showTipNotification(message);
                this.getModel().setValue("attperiod", null);
                this.getModel().setValue("attperiodf7", null);
            } else {
                doInvokeOperation(personAttPeriod, wtteInfoModel);
            }
        }
    }

    /**
     * 按人员解锁
     *
     * @param wtteInfoModel   人员核算相关信息记录
     * @param personAttPeriod 最终期间
     */
    private void doUnlockByPeople(WtteinfoModel wtteInfoModel, AttPeriodInfoVo personAttPeriod) {
        // Works out unLockTo and newLockTo, the lock date that remains after unlocking, then
        // compares them with the stored lock and storage dates.
        if (this.getModel().getValue("minstartdate") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用解锁期间，请联系管理员。", "AttPersonChoiceEditPlugin_10", "wtc-wtte-formplugin", new Object[0]));
            this.getModel().setValue("attperiod", null);
            this.getModel().setValue("attperiodf7", null);
        } else {
            Date minStartDate = (Date) this.getModel().getValue("minstartdate");
            Date lockTo = wtteInfoModel.getLockto();
            String unLockType = (String) this.getModel().getValue("unlockradio");
            // unLockTo is the typed date with radio "1", otherwise the day before the period
            // start. newLockTo is the day before the typed date, or that same day-before value. A
            // period starting on day 10 gives both as day 9; a typed day 10 gives unLockTo day 10
            // and newLockTo day 9.
            Date unLockTo = StringUtils.equals("1", unLockType)
                    ? (Date) this.getModel().getValue("unlockto")
                    : DateUtils.addDays(minStartDate, -1);
            Date newLockTo = StringUtils.equals("1", unLockType)
                    ? DateUtils.addDays(unLockTo, -1)
                    : unLockTo;
            // With no storage date, the only limit is the current lock date, and enddate receives
            // newLockTo.
            if (Objects.isNull(wtteInfoModel.getStorageto())) {
                // 解锁日期晚于人员锁定截至日期时，无需解锁
                if (lockTo != null && unLockTo.after(lockTo) && !DateUtils.isSameDay(lockTo, unLockTo)) {
                    // Nothing is locked from the day after lockTo onward; lockTo day 20 with
                    // unLockTo day 25 reports day 21 as the start of unlocked data. A null lockTo
                    // skips this check and the unlock proceeds.
                    String format = ResManager.loadKDString("自%s起，数据均为未锁定状态，无需解锁。", "AttPersonChoiceEditPlugin_11", "wtc-wtte-formplugin", new Object[0]);
                    // 添加一天
                    this.getView().showTipNotification(String.format(Locale.ROOT, format, new SimpleDateFormat("yyyy-MM-dd").format(
                            DateUtils.addDays(lockTo, 1))));
                    this.getModel().setValue("attperiod", null);
                    this.getModel().setValue("attperiodf7", null);
                } else {
                    // 通过人员核算服务--解锁
                    this.getModel().setValue("enddate", newLockTo);
                    doInvokeOperation(personAttPeriod, wtteInfoModel);
                }
            } else {
                // 解锁日期与封存截止日期判断
                if (!wtteInfoModel.getStorageto().before(unLockTo) && !DateUtils.isSameDay(unLockTo,
                        wtteInfoModel.getStorageto())) {
                    // Reached when the storage date is later than unLockTo. If the storage date
                    // equals the lock date, every locked day is also stored, so unlocking is
                    // refused and lockTo is shown.
                    if (DateUtils.isSameDay(wtteInfoModel.getStorageto(), lockTo)) {
                        String format = ResManager.loadKDString("自%s起，数据已封存,不允许解锁。", "AttPersonChoiceEditPlugin_12", "wtc-wtte-formplugin", new Object[0]);
                        this.getView().showTipNotification(
                                String.format(Locale.ROOT, format, new SimpleDateFormat("yyyy-MM-dd").format(
                                        lockTo)));
                        this.getModel().setValue("attperiod", null);
                        this.getModel().setValue("attperiodf7", null);
                    } else {
                        // Otherwise unlocking can reach back only to the storage date: enddate
                        // becomes storageto and the prompt names the next day. With storageto day
                        // 15, lockTo day 20 and unLockTo day 9, the prompt shows day 16 and, on
                        // Yes, confirmCallBack writes day 15.
                        newLockTo = DateUtils.addDays(wtteInfoModel.getStorageto(), 1);
                        String format = ResManager.loadKDString("已封存日期不允许解锁，根据人员核算信息，本次仅解锁至%s，确认继续？", "AttPersonChoiceEditPlugin_13", "wtc-wtte-formplugin", new Object[0]);
                        String message = String.format(Locale.ROOT, format, new SimpleDateFormat("yyyy-MM-dd").format(newLockTo));
                        ConfirmCallBackListener confirmListener = new ConfirmCallBackListener("CONFIRM_UNLOCK");
                        this.getModel().setValue("enddate", wtteInfoModel.getStorageto());
                        this.getView().showConfirm(message, MessageBoxOptions.OKCancel, confirmListener);
                        this.getModel().setValue("attperiod", null);
                        this.getModel().setValue("attperiodf7", null);
                    }
                } else {
                    // The storage date is not later than unLockTo. With no lock date, or with
                    // unLockTo on or after it, there is nothing to unlock, and the message shows
                    // the day after lockTo, or the day after unLockTo when lockTo is null. Unlike
                    // the branch without a storage date, equal unLockTo and lockTo stop here.
                    if (lockTo == null || unLockTo.compareTo(lockTo) >= 0) {
                        String dateStr = lockTo == null ? new SimpleDateFormat("yyyy-MM-dd").format(
                                DateUtils.addDays(unLockTo, 1)) : new SimpleDateFormat("yyyy-MM-dd").format(
                                DateUtils.addDays(lockTo, 1));
                        String format = ResManager.loadKDString("自%s起，数据均为未锁定状态，无需解锁。", "AttPersonChoiceEditPlugin_11", "wtc-wtte-formplugin", new Object[0]);
                        this.getView().showTipNotification(String.format(Locale.ROOT, format, dateStr));
                        this.getModel().setValue("attperiod", null);
                        this.getModel().setValue("attperiodf7", null);
                    } else {
                        // Normal case: the lock date is moved back to newLockTo.
                        this.getModel().setValue("enddate", newLockTo);
                        doInvokeOperation(personAttPeriod, wtteInfoModel);
                    }
                }
            }
        }
    }

    /**
     * 按人员封存
     *
     * @param accountTo       人员核算至
     * @param accountToStr    人员核算至日期字符串
     * @param wtteinfoModel   人员核算信息
     * @param personAttPeriod 最终期间
     */
    private void doStorageByPeople(Date accountTo, String accountToStr, WtteinfoModel wtteinfoModel, AttPeriodInfoVo personAttPeriod) {
        // Archives the earliest unstored period only when accounting has reached its end. enddate,
        // the new storage date, is then set to that period's end.
        if (personAttPeriod == null || personAttPeriod.getEarliestUnStorageEndTime() == null ||
                personAttPeriod.getEarliestUnStorageStartTime() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用封存期间，请联系管理员。", "AttPersonChoiceEditPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            this.getModel().setValue("attperson", null);
            this.getModel().setValue("attperiod", null);
        } else {
            // 核算至日期不早于最早未封存期间结束日期时才允许封存
            if (accountTo != null && !accountTo.before(personAttPeriod.getEarliestUnStorageEndTime())) {
                // For a period from day 1 to day 31, accountTo on day 31 or later archives up to
                // day 31, while accountTo on day 20 shows a message naming day 20 and clears the
                // selection.
                this.getModel().setValue("enddate", personAttPeriod.getEarliestUnStorageEndTime());
                doInvokeOperation(personAttPeriod, wtteinfoModel);
            } else {
                String message;
                // A person who has never been accounted gets the message without a date, since
                // accountToStr is null in that case.
                if (accountTo == null) {
                    message = ResManager.loadKDString("未核算日期不允许封存，请先按期间核算完成后再封存。", "AttPersonChoiceEditPlugin_14", "wtc-wtte-formplugin", new Object[0]);
                } else {
                    String format = ResManager.loadKDString("未核算日期不允许封存，该人员仅核算至%s，请先按期间核算完成后再封存。", "AttPersonChoiceEditPlugin_15", "wtc-wtte-formplugin", new Object[0]);
                    message = String.format(Locale.ROOT, format, accountToStr);
                }
                this.getModel().setValue("attperson", null);
                this.getModel().setValue("attperiod", null);
                this.getView().showMessage(message);
            }
        }
    }

    /**
     * 按人员解封
     *
     * @param wtteInfoModel   人员核算信息
     * @param personAttPeriod 最终封存期间
     */
    private void doUnstorageByPeople(WtteinfoModel wtteInfoModel, AttPeriodInfoVo personAttPeriod) {
        // With no stored period, unarchiving is allowed only when the storage date falls inside
        // the earliest unstored period, meaning that period is partly stored; see isPartStorage.
        if (personAttPeriod.getLatestStoragedStartTime() == null) {
            if (wtteInfoModel.getStorageto() == null ||
                    personAttPeriod.getEarliestUnStorageStartTime() == null ||
                    !isPartStorage(personAttPeriod.getEarliestUnStorageStartTime(),
                            personAttPeriod.getEarliestUnStorageEndTime(), wtteInfoModel)) {
                this.getView().showErrorNotification(ResManager.loadKDString("该人员无可用解封期间。", "AttPersonChoiceEditPlugin_16", "wtc-wtte-formplugin", new Object[0]));
                this.getModel().setValue("attperson", null);
                this.getModel().setValue("attperiod", null);
                return;
            }
        }
        // 计算解封后的封存截止日期
        boolean latestAttIsFirstPeriod = personAttPeriod.isLatestAttIsFirstPeriod();
        // The new storage date is the day before the period being released: the latest stored
        // period's start, or in the partly stored case the earliest unstored period's start. A
        // stored period starting on day 1 of a month gives the last day of the previous month.
        // When the latest period is the first one, enddate is set to null.
        Date lastStoragedPeriodDate = latestAttIsFirstPeriod
                ? null
                : DateUtils.addDays(personAttPeriod.getLatestStoragedStartTime() != null
                ? personAttPeriod.getLatestStoragedStartTime()
                : personAttPeriod.getEarliestUnStorageStartTime(), -1);
        this.getModel().setValue("enddate", lastStoragedPeriodDate);
        doInvokeOperation(personAttPeriod, wtteInfoModel);
    }

    /**
     * 回到主界面的操作
     */
    private void returnDataToParent() {
        // Sends the operatekey cached in afterCreateNewData together with res "ok", then closes
        // this view; it is called only at the end of doInvokeOperation.
        IPageCache pageCache = this.getView().getPageCache();
        String operateKey = pageCache.get("operatekey");
        Map<String, Object> returnData = new HashMap<>(16);
        // 操作的唯一标识
        returnData.put("operatekey", operateKey);
        // 操作结果
        returnData.put("res", "ok");
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
