/*
 * Drives a per-employee attendance calculation detail form. The opener passes the visible
 * attendance-file boids, the current boid, and optionally a start date or a period id. The form
 * then loads that person's header data and fills eight entry grids, either for one day (query type
 * "2") or for one attendance period (query type "1"). Toolbar items step between people in the
 * ascending visible list, the previous/next controls step by a day or a period, and the "switch"
 * operation opens a picker whose choice comes back through closedCallBack. All state shared
 * between events is kept in the page cache through PersonCalculateCacheHelper: the current boid,
 * the current period id, the person-period key and the person's period list.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.util.duringcycle.PCycleDateUtil;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodF7Utils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

/**
 * Form plugin that also handles hyperlink clicks in its grids and the F7 picker on the period
 * field. It declares no instance fields, so anything that must survive from one event to the next
 * goes into the page cache.
 */
public class PersonCalculateDetailEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    // 打开页面可见的员工
    public static final String CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST = "CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST";
    // 当前页面查询的员工
    public static final String CUS_PARAM_CURRENT_ATT_FILE_BO_ID = "CUS_PARAM_CURRENT_ATT_FILE_BO_ID";
    // 当前页面查询的最早日期
    public static final String CUS_PARAM_BEGIN_DATE = "CUS_PARAM_BEGIN_DATE";
    // 当前页面查询的期间
    public static final String CUS_PARAM_PERIOD_ID = "CUS_PARAM_PERIOD_ID";


    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        //1. 初始化页面缓存
        WTCPageCache cache = this.getCache();
        //2. 初始化路由参数
        FormShowParameter formShowParameter = view.getFormShowParameter();
        //3. 获取员工档案列表
        JSONArray visibleAttFileBoIdList = (JSONArray) formShowParameter.getCustomParam(CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST);
        // The visible boid list is put into ascending order by the helper and cached first,
        // because itemClick later steps through it by index to find the previous or next person.
        List<Long> ascVisibleAttFileBoId = PersonCalculateHelper.getInitAscVisibleAttFileBOID(visibleAttFileBoIdList);
        PersonCalculateCacheHelper.cacheAscVisibleAttFileBoIdList(cache, ascVisibleAttFileBoId);
        Long currentAttFileBoId = (Long) formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        PersonCalculateCacheHelper.cacheCurrentAttFileBoID(cache, currentAttFileBoId);

        // The page is only loaded when the opener passed a positive current boid; a null or zero
        // id leaves an empty form with only the cache seeded.
        if (currentAttFileBoId != null && currentAttFileBoId > 0) {
            // 初始化页面，如果需要的话
            this.tryInitPage();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the query-type switch and the date field get special handling; a change to any
        // other property just falls through to the final updateView.
        String propName = e.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if ("mhsselected".equals(propName)) {
            // "1" means period mode and "2" means date mode, the same codes that click and
            // change2NewPersonAndUpdateView read back; a null value ends the handler without
            // changes.
            String mhsselected = dataEntity.getString("mhsselected");
            if (mhsselected == null) {
                return;
            } else {
                switch (mhsselected) {
                    // Entering period mode reloads the current person's period list into the
                    // cache, since getPrePeriod and getNextPeriod step through that cached list.
                    // The date is cleared and the grids stay empty until a period is chosen.
                    case "1":
                        //期间
                        List<PerAttPeriod> initPerAttPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(getCurrentPersonId());
                        PersonCalculateCacheHelper.cachePersonPeriodList(this.getCache(), initPerAttPeriodList);
                        dataEntity.set("selectdate", null);
                        this.clearEntity();
                        break;
                    // Entering date mode drops both period fields and both cached period ids, so a
                    // later person switch or previous/next click does not try to restore an old
                    // period.
                    case "2":
                        //日期
                        this.getModel().setValue("selectperiod", null);
                        this.getModel().setValue("perattperiodid", null);
                        PersonCalculateCacheHelper.removeCachedCurrentPeriodId(this.getCache());
                        PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(this.getCache());
                        this.clearEntity();
                        break;
                    default:
                        this.clearEntity();
                }
                // This branch returns before the trailing updateView below, so a mode change
                // issues no view refresh of its own here.
                return;
            }
        } else if ("selectdate".equals(propName)) {
            // A cleared date (null) empties the grids; any other date reloads that single day for
            // the current person.
            Date date = dataEntity.getDate("selectdate");
            change2NewDateAndUpdateView(date);
        }
        this.getView().updateView();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("preperson".equals(key) || "nextperson".equals(key)) {
            // Without a cached current boid there is no position to step from, so the click is
            // ignored.
            Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
            if (cachedCurrentAttFileBoId == null) {
                return;
            }
            List<Long> cachedAscVisibleAttFileBoIdList = PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(this.getCache());
            // Linear search for the current boid in the ascending visible list; if the loop runs
            // to the end (idx equals size), the person is not among those the page was opened
            // with. Example: list [10, 20, 30] with current 20 stops at idx 1, so "preperson"
            // moves to 10 and "nextperson" to 30; at 30, "nextperson" shows the last-person notice
            // instead.
            int idx = 0;
            for (; idx < cachedAscVisibleAttFileBoIdList.size(); idx++) {
                Long boId = cachedAscVisibleAttFileBoIdList.get(idx);
                if (cachedCurrentAttFileBoId.equals(boId)) {
                    break;
                }
            }
            if (idx == cachedAscVisibleAttFileBoIdList.size()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。",
                        "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            Long newAttFileBoId = null;
            if ("preperson".equals(key)) {
                if (idx == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx - 1);
            } else if ("nextperson".equals(key)) {
                if (idx == cachedAscVisibleAttFileBoIdList.size() - 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx + 1);
            }
            // Switching person keeps the current query mode, and the same date or period where the
            // new person has it.
            this.change2NewPersonAndUpdateView(newAttFileBoId);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A null return means the child form was closed without a selection, so neither action
        // changes anything.
        if (null == returnData) {
            return;
        }
        if (HRStringUtils.equals(actionId, "selectperiod")) {
            // The period picker returns a map whose "perperiodentity" list holds the chosen
            // periods. Only the first entry is used and is wrapped as a PerAttPeriod; an empty
            // list clears the period selection instead.
            List<PerAttPeriodReport> periodReportList = (List<PerAttPeriodReport>) ((HashMap) returnData).get("perperiodentity");
            if (WTCCollections.isEmpty(periodReportList)) {
                change2NewPeriodAndUpdateView(null);
            } else {
                PerAttPeriodReport perAttPeriodReport = periodReportList.get(0);
                PerAttPeriod nextPeriod = new PerAttPeriod(perAttPeriodReport);
                change2NewPeriodAndUpdateView(nextPeriod);
            }
        } else if (HRStringUtils.equals(actionId, "switch")) {
            // The "switch" picker returns the selected attendance-file primary keys. They are
            // resolved to auth records through AttFileF7Utils, and the boid of the first record
            // becomes the new current person; an empty result leaves the page as it was.
            ListSelectedRowCollection returnListData = (ListSelectedRowCollection) returnData;
            Object[] primaryKeyValues = returnListData.getPrimaryKeyValues();
            Long[] values = Arrays.stream(primaryKeyValues).map(info -> (Long) info).toArray(Long[]::new);
            List<Long> attFileIdList = Arrays.stream(values).collect(Collectors.toList());
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);
            if (attFileAuthList.isEmpty()) {
                return;
            }
            Long boid = attFileAuthList.get(0).getAttFile().getBoid();
            this.change2NewPersonAndUpdateView(boid);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 启用超链接监听
        EntryGrid attFileEntry = (EntryGrid) this.getView().getControl("attfileentry");
        attFileEntry.addHyperClickListener(this);
        EntryGrid shiftEntry = (EntryGrid) this.getView().getControl("shiftentry");
        shiftEntry.addHyperClickListener(this);
        EntryGrid detailItemEntry = (EntryGrid) this.getView().getControl("itemdetailsentry");
        detailItemEntry.addHyperClickListener(this);
        EntryGrid sumItemEntry = (EntryGrid) this.getView().getControl("itemsumentry");
        sumItemEntry.addHyperClickListener(this);
        EntryGrid effectBillEntry = (EntryGrid) this.getView().getControl("effectbillentry");
        effectBillEntry.addHyperClickListener(this);
        // 上一个、下一个按钮
        this.addClickListeners("previous", "next");
        // F7输入框过滤
        BasedataEdit selectperiod = (BasedataEdit) this.getView().getControl("selectperiod");
        // The period field's F7 goes through beforeF7Select so the picker is prepared for the
        // current person.
        selectperiod.addBeforeF7SelectListener(this);
        // 上一个人、下一个人的操作
        Toolbar personToolbar = this.getControl("toolbarap");
        // The "preperson" and "nextperson" toolbar items arrive in itemClick.
        personToolbar.addItemClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control clickControl = (Control) e.getSource();
        String key = clickControl.getKey();
        // Previous/next act according to the query mode; when no mode is selected, neither control
        // does anything.
        String queryType = this.getView().getModel().getDataEntity().getString("mhsselected");
        if ("2".equals(queryType)) {
            if ("previous".equals(key)) {
                // In date mode the date field moves by one day and the grids are reloaded. With no
                // date selected, getPreDate and getNextDate return null and the grids are simply
                // cleared.
                Date preDate = this.getPreDate();
                this.getModel().setValue("selectdate", preDate);
                this.change2NewDateAndUpdateView(preDate);
            } else if ("next".equals(key)) {
                Date nextDate = this.getNextDate();
                this.getModel().setValue("selectdate", nextDate);
                this.change2NewDateAndUpdateView(nextDate);
            }
            this.getView().updateView();
        } else if ("1".equals(queryType)) {
            if ("previous".equals(key)) {
                // In period mode the neighbouring cached period is loaded. At either end,
                // getPrePeriod and getNextPeriod show a notice and return the edge period itself,
                // so the current period is reloaded rather than left untouched.
                PerAttPeriod prePeriod = this.getPrePeriod();
                this.change2NewPeriodAndUpdateView(prePeriod);
            } else if ("next".equals(key)) {
                PerAttPeriod nextPeriod = this.getNextPeriod();
                this.change2NewPeriodAndUpdateView(nextPeriod);
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        if (HRStringUtils.equals("attfile", fieldName)) {
            // The attendance-file link opens the file detail form for the row's attfile id under
            // app "wtam".
            DynamicObject dynamicObject = (DynamicObject) this.getModel().getEntryEntity("attfileentry").get(rowIndex);
            long attfileid = dynamicObject.getLong("attfile_id");
            FormShowParameter parameter = WTCAttFileService.getFileDetailForm(attfileid, this, null);
            parameter.setAppId("wtam");
            this.getView().showForm(parameter);
        } else if (HRStringUtils.equals("ebnumber", fieldName)) {
            DynamicObject billRow = (DynamicObject) this.getModel().getEntryEntity("effectbillentry").get(rowIndex);
            // 打开页面：请假、补签
            long ebid = billRow.getLong("ebid");
            long typeId = billRow.getLong("ebtype_id");
            String pageNumber = null;
            // The bill type decides which form opens: leave bills open "wtabm_vaapply" and
            // supply-sign bills go through getSuppleApplyPageNumber. Any other type, or a
            // supply-sign bill with no list record, leaves pageNumber null and shows the
            // illegal-type notice.
            boolean isVocationBill = (typeId == BillTypeConstants.VOCATION_ID);
            boolean isSupplySignBill = typeId == BillTypeConstants.SUPPLY_SIGN_ID;
            pageNumber = (isVocationBill ? "wtabm_vaapply" : pageNumber);
            // 补签-单据要单独判断下是批量还是非批量
            pageNumber = (isSupplySignBill ? getSuppleApplyPageNumber(ebid) : pageNumber);
            if (pageNumber == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("非法单据类型。", "PersonCalculateDetailEdit_3",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            BillShowParameter baseInfo = new BillShowParameter();
            baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseInfo.setFormId(pageNumber);
            baseInfo.setStatus(OperationStatus.VIEW);
            baseInfo.setPkId(ebid);
            baseInfo.setAppId("wtam");
            this.getView().showForm(baseInfo);
        } else {
            // The remaining links are shift and item fields. The three helpers map the clicked
            // field to its form id, entry key and id field; for example "sumitem" gives
            // "wtbd_attitem", "itemsumentry" and "sumitem_id". A field that matches none of them
            // gives a null form id, and the click is ignored.
            boolean isShift = HRStringUtils.equals("shiftcode", fieldName);
            boolean isSumItem = HRStringUtils.equals("sumitem", fieldName);
            boolean isDetailItem = HRStringUtils.equals("detailitem", fieldName);
            String pageNumber = getFormId(isShift, isSumItem, isDetailItem);
            String entryKey = getEntryKey(isShift, isSumItem, isDetailItem);
            String entryIdKey = getEntryIdKey(isShift, isSumItem, isDetailItem);
            if (pageNumber != null) {
                // 打开页面：班次、项目、项目
                BillShowParameter baseInfo = new BillShowParameter();
                baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                baseInfo.setFormId(pageNumber);
                baseInfo.setStatus(OperationStatus.VIEW);
                baseInfo.setAppId("wtp");
                DynamicObject dynamicObject = (DynamicObject) this.getModel().getEntryEntity(entryKey).get(rowIndex);
                baseInfo.setPkId(dynamicObject.getLong(entryIdKey));
                this.getView().showForm(baseInfo);
            }
        }
    }

    /**
     * 获取补签单据的页面编码
     *
     * @param ebid 补签单ID
     * @return 页面编码
     */
    private String getSuppleApplyPageNumber(long ebid) {
        // Looks up the supply-sign list record by bill id and reads only its "isbatch" flag. True
        // selects the batch form and false the single form; when no record exists it returns null,
        // and the caller reports an illegal bill type.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_supsignlist");
        DynamicObject dynamicObject = serviceHelper.queryOne("isbatch",
                new QFilter("billid", "=", ebid).toArray());
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getBoolean("isbatch") ? "wtpm_supsignbatch" : "wtpm_supsignpc";
    }

    /**
     * Each ternary keeps the previous value when its flag is false, so the last true flag wins.
     * The caller sets at most one flag, because all three compare the same field name against
     * different values; getEntryKey and getFormId follow the same pattern.
     */
    private String getEntryIdKey(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        String entryIdKey = null;
        entryIdKey = (isShift ? "shift_id" : entryIdKey);
        entryIdKey = (isSumItem ? "sumitem_id" : entryIdKey);
        entryIdKey = (isDetailItem ? "detailitem_id" : entryIdKey);
        return entryIdKey;
    }

    private String getEntryKey(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        String entryKey = null;
        entryKey = (isShift ? "shiftentry" : entryKey);
        entryKey = (isSumItem ? "itemsumentry" : entryKey);
        entryKey = (isDetailItem ? "itemdetailsentry" : entryKey);
        return entryKey;
    }

    /**
     * Summary items and detail items both open "wtbd_attitem"; only their entry key and id field
     * differ.
     */
    private String getFormId(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        String pageNumber = null;
        pageNumber = (isShift ? "wtbd_shift" : pageNumber);
        pageNumber = (isSumItem ? "wtbd_attitem" : pageNumber);
        pageNumber = (isDetailItem ? "wtbd_attitem" : pageNumber);
        return pageNumber;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The "switch" operation opens the attendance-file picker. The filter excludes datastatus
        // -1, -2 and -3 and, when a visible list is cached, limits the choice to those boids. The
        // action id "switch" sends the selection back through closedCallBack.
        if (HRStringUtils.equalsIgnoreCase(operateKey, "switch")) {
            QFilter qFilter = new QFilter("datastatus", "not in",
                    new String[]{"-1", "-2", "-3"});
            List<Long> cachedAscVisibleAttFileBoId = PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(this.getCache());
            if (!CollectionUtils.isEmpty(cachedAscVisibleAttFileBoId)) {
                qFilter.and(new QFilter("boid", "in", cachedAscVisibleAttFileBoId));
            }
            AttFileF7Utils.openAttFileAuthCommon(
                    Boolean.FALSE,
                    this.getView(),
                    this.getClass(),
                    new QFilter[]{qFilter},
                    null,
                    "switch",
                    null,
                    null,
                    null);
        }

    }

    /*
     * 查询期间弹窗引入
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The page cache is checked for an entry keyed by the person id as text, and
        // AttPeriodF7Utils.getCacheAttperiod is called only when that entry is missing. After
        // that, attPersonBeforeF7ProcessBase prepares the picker for the person, with
        // "perattperiodid" named as the person-period field.
        Long personId = this.getCurrentPersonId();
        if (HRStringUtils.equals(event.getProperty().getName(), "selectperiod")) {
            Map<String, String> map = new WTCPageCache(this.getView()).getAll();
            if (!map.containsKey(String.valueOf(personId))) {
                AttPeriodF7Utils.getCacheAttperiod(personId, new WTCPageCache(this.getView()));
            }
            AttPeriodF7Utils.attPersonBeforeF7ProcessBase(event, "selectperiod", this.getView(), this.getClass(), "perattperiodid", personId);
        }
    }

    private WTCPageCache getCache() {
        // Builds a new wrapper on each call over the form's page cache. The data lives in the page
        // cache itself, so values cached in one event are read back in later events.
        return new WTCPageCache(this.getPageCache());
    }

    /**
     * if 无初始化数据，exit
     * if 日期，数据初始化到日期
     * else 期间，期间数据赋值，期间ID赋值，日期的第一天赋值，日期的最后一天复制。
     */
    public void tryInitPage() {
        IFormView view = this.getView();
        WTCPageCache cache = this.getCache();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormShowParameter parameter = view.getFormShowParameter();
        // 1. 校验缓存和页面参数
        Long currentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(cache);
        // Reads the boid that afterCreateNewData cached; that caller only reaches here after
        // caching a positive id, and a value of zero or below stops here.
        if (currentAttFileBoId <= 0) {
            return;
        }

        // 2. 查询最新版本档案中载入人员信息到页面
        DynamicObject attFileBoNewestVersionDy = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId);
        long attPersonId = PersonCalculateHelper.getAttPersonId(attFileBoNewestVersionDy);
        // attperson must be set before initPageAttFileBoInfo, because that method reads the person
        // back from the model.
        this.getModel().setValue("attperson", attPersonId);
        this.initPageAttFileBoInfo(attFileBoNewestVersionDy);

        // 3. 根据日期和期间范围查询明细数据
        String cusParamBeginDate = (String) parameter.getCustomParam(CUS_PARAM_BEGIN_DATE);
        Long periodId = (Long) parameter.getCustomParam(CUS_PARAM_PERIOD_ID);
        // A start date takes precedence over a period id when both are passed; the date string is
        // parsed with the pattern "yyyy-MM-dd HH:mm:ss".
        if (cusParamBeginDate == null && periodId == null) {
            return;
        } else if (cusParamBeginDate != null) {
            dataEntity.set("mhsselected", "2");
            Date date = WTCDateUtils.str2Date(cusParamBeginDate, "yyyy-MM-dd HH:mm:ss");
            dataEntity.set("selectdate", date);
            this.change2NewDateAndUpdateView(date);
        } else if (periodId != null) {
            dataEntity.set("mhsselected", "1");
            // The person's period list is cached so previous/next can step through it. Every
            // period whose id equals the passed id is loaded, since the loop does not break; if
            // none match, the grids stay empty.
            List<PerAttPeriod> personPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(attPersonId);
            PersonCalculateCacheHelper.cachePersonPeriodList(this.getCache(), personPeriodList);
            for (PerAttPeriod personPeriod : personPeriodList) {
                if (periodId.equals(personPeriod.getPeriodId())) {
                    this.change2NewPeriodAndUpdateView(personPeriod);
                }
            }
        }
        view.updateView();
    }


    private void change2NewPersonAndUpdateView(Long attFileBoId) {
        // The newest file version supplies the person and header data. The new boid is cached
        // before any reload because reloadEntryData reads the boid from the cache.
        DynamicObject attFile = PersonCalculateHelper.queryAttFileBoNewestVersion(attFileBoId);
        long attPersonId = PersonCalculateHelper.getAttPersonId(attFile);
        PersonCalculateCacheHelper.cacheCurrentAttFileBoID(this.getCache(), attFileBoId);
        this.getModel().setValue("attperson", attPersonId);
        this.initPageAttFileBoInfo(attFile);
        String queryType = this.getModel().getDataEntity().getString("mhsselected");
        // Date mode reloads the same selected date for the new person.
        if ("2".equals(queryType)) {
            Date date = this.getModel().getDataEntity().getDate("selectdate");
            this.change2NewDateAndUpdateView(date);
        } else if ("1".equals(queryType)) {
            // Period mode tries to keep the same period id. The new person's period list is
            // fetched and cached, and the entry with the cached id is chosen; if the new person
            // has no period with that id, newPeriod stays null and the period selection is
            // cleared.
            Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
            List<PerAttPeriod> personPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(attPersonId);
            PersonCalculateCacheHelper.cachePersonPeriodList(this.getCache(), personPeriodList);
            PerAttPeriod newPeriod = null;
            if (cachedCurrentPeriodId != null) {
                for (PerAttPeriod personPeriod : personPeriodList) {
                    if (cachedCurrentPeriodId.equals(personPeriod.getPeriodId())) {
                        newPeriod = personPeriod;
                        break;
                    }
                }
            }
            this.change2NewPeriodAndUpdateView(newPeriod);
        }
        this.getView().updateView();
    }

    /**
     * 初始化最新的档案的基本信息到页面控件
     *
     * @param attFileDy 档案对象
     */
    private void initPageAttFileBoInfo(DynamicObject attFileDy) {
        IDataModel model = this.getModel();
        // 1. 初始化头像
        DynamicObject personDy = (DynamicObject) model.getValue("attperson");
        // The person comes from the "attperson" field, so callers set that field before calling
        // this method.
        long personId = personDy.getLong("id");
        Map<String, Object> personMap = HRPIMServiceImpl.getInstance().getPersonBaseInfo(personId);
        String headPic = (String) personMap.get("headsculpture");
        // An empty head picture falls back to the default image. Otherwise a value starting with
        // "http" (any case) is used as is, and any other value is trimmed and passed to
        // UrlService.getImageFullUrl. The result is applied by building an ImageAp with the
        // control's key and pushing its metadata to the view.
        headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : headPic;
        if (!"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            headPic = (HRStringUtils.startsWithIgnoreCase(headPic, "http") ? headPic : UrlService.getImageFullUrl(headPic.trim()));
        }
        ImageAp headsculpture = new ImageAp();
        headsculpture.setKey("headsculpture");
        headsculpture.setImageKey(headPic);
        IFormView view = this.getView();
        view.updateControlMetadata(headsculpture.getKey(), headsculpture.createControl());

        // 2. 初始化性别
        String sex = personDy.getString("gender.number");
        // Gender codes "1010_S" and "1020_S" map to the localized male and female text; any other
        // code, or none, shows "-".
        if ("1010_S".equals(sex)) {
            model.setValue("sex", ResManager.loadKDString("男", "PersonCalculateDetailEdit_4", "wtc-wtte-formplugin", new Object[0]));
        } else if ("1020_S".equals(sex)) {
            model.setValue("sex", ResManager.loadKDString("女", "PersonCalculateDetailEdit_5", "wtc-wtte-formplugin", new Object[0]));
        } else {
            model.setValue("sex", "-");
        }

        // The company, department, dependency, number and tag fields come from the attendance file
        // itself, not from the person record.
        Object companyName = attFileDy.get("org.name");
        model.setValue("personcompany", companyName);
        Object departmentName = attFileDy.get("affiliateadminorg.name");
        model.setValue("depempname", departmentName);
        model.setValue("country", attFileDy.getString("dependency.name"));
        model.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        model.setValue("number", attFileDy.get("number"));
        DynamicObject atttag = attFileDy.getDynamicObject("atttag");
        model.setValue("atttag", atttag.getString("name"));
        // The tag's attendance status controls two mutually exclusive markers: the normal code
        // shows "attnormal", and any other value shows "attstop".
        String attendStatus = atttag.getString("attendstatus");
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        view.setVisible(isNormal, "attnormal");
        view.setVisible(!isNormal, "attstop");
        view.updateView();
    }

    public void reloadEntryData(Long personId, DateRange showDateRange) {
        // The grids are always cleared first, so with a null range or no cached boid they end
        // empty. The file, item and message entries are built from the person id; the attendance
        // info, shift, card and bill entries are built from the cached boid.
        this.clearEntity();
        Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
        if (showDateRange != null && cachedCurrentAttFileBoId != null) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            // 员工档案信息
            PersonCalculateHelper.genAttFileEntry(personId, model, showDateRange);
            // 员工考勤信息
            PersonCalculateHelper.genEvaInfoEntry(cachedCurrentAttFileBoId, model);
            // 考勤班次明细
            PersonCalculateHelper.genShiftEntry(cachedCurrentAttFileBoId, model, showDateRange);
            PersonCalculateHelper.genEffectCardEntry(cachedCurrentAttFileBoId, model, showDateRange);
            PersonCalculateHelper.genEffectBillEntry(cachedCurrentAttFileBoId, model, showDateRange);
            PersonCalculateHelper.genAttItemEntry(personId, model, showDateRange);
            PersonCalculateHelper.genMessageEntry(personId, model, showDateRange);
        }
    }

    public void clearEntity() {
        IFormView view = this.getView();
        // Empties all eight entry grids that reloadEntryData can fill. It does not refresh the
        // view; callers call updateView themselves.
        view.getModel().deleteEntryData("attfileentry");
        view.getModel().deleteEntryData("attinfoentry");
        view.getModel().deleteEntryData("shiftentry");
        view.getModel().deleteEntryData("effectcardentry");
        view.getModel().deleteEntryData("effectbillentry");
        view.getModel().deleteEntryData("itemsumentry");
        view.getModel().deleteEntryData("itemdetailsentry");
        view.getModel().deleteEntryData("messageentry");
    }

    private void change2NewDateAndUpdateView(Date newDate) {
        // Only the entries change in date mode; the header person data is not reloaded, and the
        // range covers just the given day.
        if (newDate == null) {
            this.clearEntity();
        } else {
            // 不级联重置人的信息
            this.reloadEntryData(this.getCurrentPersonId(), DateRange.singleDay(newDate));
        }
        this.getView().updateView();
    }

    private Date getPreDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("selectdate");
        if (date == null) {
            return null;
        }
        // getNextDay with -1 here and +1 in getNextDate moves the selected date by exactly one
        // day.
        return PCycleDateUtil.getNextDay(date, -1);
    }

    private Date getNextDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("selectdate");
        if (date == null) {
            return null;
        }
        return PCycleDateUtil.getNextDay(date, 1);
    }

    private void change2NewPeriodAndUpdateView(PerAttPeriod newPeriod) {
        // 级联变更所有信息
        if (newPeriod == null) {
            this.getModel().setValue("selectperiod", null);
            this.getModel().setValue("perattperiodid", null);
            Label label = this.getControl("labelap1");
            label.setText(ResManager.loadKDString("期间日期范围 开始 ~ 结束", "PersonCalculateDetailEdit_6", "wtc-wtte-formplugin", new Object[0]));
            PersonCalculateCacheHelper.removeCachedCurrentPeriodId(this.getCache());
            PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(this.getCache());
            this.clearEntity();
        } else {
            // The period id identifies the shared period and the key identifies the person's own
            // period. Both are cached because getPrePeriod and getNextPeriod find the current
            // period by matching both. The label shows the start and end dates formatted
            // "yyyy-MM-dd" and joined by " ~ ".
            Long newPeriodId = newPeriod.getPeriodId();
            String newPersonPeriodId = newPeriod.getKey();
            this.getModel().setValue("selectperiod", newPeriodId);
            this.getModel().setValue("perattperiodid", newPersonPeriodId);
            String rangeStart = WTCDateUtils.date2Str(newPeriod.getStartDate(), "yyyy-MM-dd");
            String rangeEnd = WTCDateUtils.date2Str(newPeriod.getEndDate(), "yyyy-MM-dd");
            StringBuilder builder = new StringBuilder();
            builder.append(ResManager.loadKDString("期间日期范围 ", "PersonCalculateDetailEdit_7", "wtc-wtte-formplugin", new Object[0]))
                    .append(rangeStart).append(" ~ ").append(rangeEnd);
            Label label = this.getControl("labelap1");
            label.setText(builder.toString());
            PersonCalculateCacheHelper.cacheCurrentPeriodId(this.getCache(), newPeriodId);
            PersonCalculateCacheHelper.cacheCurrentPersonPeriodId(this.getCache(), newPersonPeriodId);
            this.reloadEntryData(this.getCurrentPersonId(), PersonCalculateHelper.getDateRange(newPeriod));
        }
        this.getView().updateView();
    }

    private PerAttPeriod getPrePeriod() {
        // Returns null when no period is cached. Example: with cached list [A, B, C] and current
        // B, idx stops at 1 and A is returned. With current A, the first-period notice is shown
        // and A itself is returned. If the current period is not in the list, idx equals size and
        // null is returned.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        } else {
            List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
            int idx = 0;
            for (; idx < cachedPersonPeriodList.size(); idx++) {
                PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
                if (cachedCurrentPeriodId.equals(perAttPeriod.getPeriodId())
                        && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                    break;
                }
            }
            if (idx == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个期间。", "PersonCalculateDetailEdit_8", "wtc-wtte-formplugin", new Object[0]));
                return cachedPersonPeriodList.get(0);
            } else if (idx == cachedPersonPeriodList.size()) {
                return null;
            } else {
                return cachedPersonPeriodList.get(idx - 1);
            }
        }
    }

    private PerAttPeriod getNextPeriod() {
        // Mirrors getPrePeriod in the other direction. With [A, B, C] and current C, the
        // last-period notice is shown and C is returned. With an empty cached list, idx 0 equals
        // size and null is returned.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        } else {
            List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
            int idx = 0;
            for (; idx < cachedPersonPeriodList.size(); idx++) {
                PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
                if (cachedCurrentPeriodId.equals(perAttPeriod.getPeriodId())
                        && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                    break;
                }
            }
            if (idx == cachedPersonPeriodList.size() - 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个期间。", "PersonCalculateDetailEdit_9", "wtc-wtte-formplugin", new Object[0]));
                return cachedPersonPeriodList.get(cachedPersonPeriodList.size() - 1);
            } else if (idx == cachedPersonPeriodList.size()) {
                return null;
            } else {
                return cachedPersonPeriodList.get(idx + 1);
            }
        }
    }

    private Long getCurrentPersonId() {
        // The person id is read from attperson_id, which tryInitPage and
        // change2NewPersonAndUpdateView set before any entries are loaded.
        return this.getModel().getDataEntity().getLong("attperson_id");
    }

}
