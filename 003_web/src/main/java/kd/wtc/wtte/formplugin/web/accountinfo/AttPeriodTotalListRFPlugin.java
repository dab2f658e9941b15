/*
 * Drives the period-summary attendance report: it sets the caption, limits the organization picker
 * to permitted organizations, hides the frozen filter when freezing is switched off, and refuses
 * to query without an attendance period. Toolbar operations arrive in afterDoOperation, which
 * either opens a related page or, for the twelve freeze/lock/storage keys, opens a modal person or
 * period chooser whose close callback id is "ok". closedCallBack then turns the chooser's returned
 * operatekey and res into a success notification. Hyperlink clicks open drill-down pages; the
 * "viewDetails" link stores its row in viewDetailsRow and invokes the "viewdetails" operation,
 * whose afterDoOperation branch reads that row, so the two steps must run in that order.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.ICustomForm;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.accountinfo.AttSettleConstants;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.model.BillQFilterModel;
import kd.wtc.wtte.formplugin.web.report.RecordReportBaseFormPlugin;

/**
 * 考勤记录：报表插件。
 */
public class AttPeriodTotalListRFPlugin extends RecordReportBaseFormPlugin implements ICustomForm, BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(AttPeriodTotalListRFPlugin.class);
    /**
     * Row saved by the "viewDetails" hyperlink and read later by genShowDetails when the
     * "viewdetails" operation completes; it stays null until such a click.
     */
    private DynamicObject viewDetailsRow;
    /**
     * Localized labels, one per operation and scope (by person or by period), returned by
     * operateName and fed to operateMsg by msg.
     */
    private MultiLangEnumBridge FORZENBYPERSONSTR = new MultiLangEnumBridge("冻结（按人员）", "AttPeriodTotalListRFPlugin_13", "wtc-wtte-formplugin");
    private MultiLangEnumBridge FORZENBYATTPERIODSTR = new MultiLangEnumBridge("冻结（按期间）", "AttPeriodTotalListRFPlugin_14", "wtc-wtte-formplugin");

    private MultiLangEnumBridge UNFORZENBYPERSONSTR = new MultiLangEnumBridge("解冻（按人员）", "AttPeriodTotalListRFPlugin_15", "wtc-wtte-formplugin");
    private MultiLangEnumBridge UNFORZENBYATTPERIODSTR = new MultiLangEnumBridge("解冻（按期间）", "AttPeriodTotalListRFPlugin_16", "wtc-wtte-formplugin");

    private MultiLangEnumBridge LOCKBYPERSONSTR = new MultiLangEnumBridge("锁定（按人员）", "AttPeriodTotalListRFPlugin_17", "wtc-wtte-formplugin");
    private MultiLangEnumBridge LOCKBYATTPERIODSTR = new MultiLangEnumBridge("锁定（按期间）", "AttPeriodTotalListRFPlugin_18", "wtc-wtte-formplugin");

    private MultiLangEnumBridge UNLOCKBYPERSONSTR = new MultiLangEnumBridge("解锁（按人员）", "AttPeriodTotalListRFPlugin_19", "wtc-wtte-formplugin");
    private MultiLangEnumBridge UNLOCKBYATTPERIODSTR = new MultiLangEnumBridge("解锁（按期间）", "AttPeriodTotalListRFPlugin_20", "wtc-wtte-formplugin");

    private MultiLangEnumBridge STORAGEBYPERSONSTR = new MultiLangEnumBridge("封存（按人员）", "AttPeriodTotalListRFPlugin_21", "wtc-wtte-formplugin");
    private MultiLangEnumBridge STORAGEBYATTPERIODSTR = new MultiLangEnumBridge("封存（按期间）", "AttPeriodTotalListRFPlugin_22", "wtc-wtte-formplugin");

    private MultiLangEnumBridge UNSTORAGEBYPERSONSTR = new MultiLangEnumBridge("解封（按人员）", "AttPeriodTotalListRFPlugin_23", "wtc-wtte-formplugin");
    private MultiLangEnumBridge UNSTORAGEBYATTPERIODSTR = new MultiLangEnumBridge("解封（按期间）", "AttPeriodTotalListRFPlugin_24", "wtc-wtte-formplugin");
    /**
     * Both bridges are joined into messages by operateMsg; SOMEPEOPLE carries a %s that
     * String.format fills with a count.
     */
    private MultiLangEnumBridge SUCCESS = new MultiLangEnumBridge("成功", "AttPeriodTotalListRFPlugin_01", "wtc-wtte-formplugin");
    private MultiLangEnumBridge SOMEPEOPLE = new MultiLangEnumBridge("%s人", "AttPeriodTotalListRFPlugin_01", "wtc-wtte-formplugin");

    /**
     * Form ids of the modal choosers opened by showAttPersonChioce and showAttPeriodChoice.
     */
    private static final String PAGE_WTTE_ATTPERSONCHOICE = "wtte_attpersonchoice";
    private static final String PAGE_WTTE_ATTPERIODCHOICE = "wtte_attperiodchoice";
    /**
     * FROZEN is used both as the filter control key hidden in beforeBindData and as a filter item
     * key set to "0" in showPageAttrecord; LOCK is likewise set to "0" there.
     */
    private static final String FROZEN = "frozen";
    private static final String LOCK = "lock";
    private static final String STORAGE = "storage";
    /**
     * Supplies the text shown when a freeze is requested while the freeze parameter is off.
     */
    private AttSettleConstants attSettleConstants = new AttSettleConstants();
    private static final String MSGFORMAT = "{0}{1}{2}:{3}";
    /**
     * The twelve operation keys: freeze, lock and storage plus their reversals, each by person and
     * by period; the same keys drive the switches in operateByPerson, operateByPeriod,
     * closedCallBack, operateName and msg.
     */
    public static final List<String> OPERBUTTONS = Arrays.asList("frozenbypersonbutton", "frozenbyattperiodbutton", "unfrozenbypersonbutton", "unfrozenbyattperiodbutton",
            "lockbypersonbutton", "lockbyattperiodbutton", "unlockbypersonbutton", "unlockbyattperiodbutton",
            "storagebypersonbutton", "storagebyattperiodbutton", "unstoragebypersonbutton", "unstoragebyattperiodbutton");

    /**
     * Sets the report caption on the show parameter before the form opens, after the base hook has
     * run.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        parameter.setCaption(ResManager.loadKDString("考勤记录-期间汇总", "AttPeriodTotalListRFPlugin_0", "wtc-wtte-formplugin"));
    }

    /**
     * Registering this plugin on the orgid field is what makes beforeF7Select below fire when that
     * picker opens.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // 查询条件行政组织设置权限控制
        BasedataEdit conOrg = (BasedataEdit) this.getView().getControl("orgid");
        conOrg.addBeforeF7SelectListener(this);
    }

    /**
     * For the orgid picker only, adds the permitted-organization filter for app "wtte" and entity
     * "wtctd_attperiodtotal"; when the service returns null no extra filter is added and the
     * picker is left as the base hook set it.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String name = event.getProperty().getName();
        if ("orgid".equals(name)) {
            QFilter authOrgQFilter = HRAuthService.getInstance().getAllPermOrgs("wtte",
                    "wtctd_attperiodtotal", "id");
            if (authOrgQFilter != null) {
                event.addCustomQFilter(authOrgQFilter);
            }
        }
    }

    /**
     * The three permission filters below differ only in the field name passed: department,
     * affiliated admin org and employee group.
     */
    @Override
    protected QFilter getAuthAdminOrgQFilter() {
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("department");
    }

    @Override
    protected QFilter getAuthAffAdminOrgQFilter() {
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("affiliateadminorgid");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter() {
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("empgroup");
    }

    /**
     * Hides the frozen filter control when the freeze system parameter is off;
     * Boolean.FALSE.equals keeps it visible if the query returns null.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
            getView().setVisible(Boolean.FALSE, FROZEN);
        }
    }

    /**
     * Fields selected for the report query: the per-person attendance period with its name and
     * date range, the person's id, name and number, and the row sequence.
     */
    @Override
    public List<String> selectParam() {
        List<String> selectParam = new ArrayList<>(16);
        selectParam.add("perattperiodid");
        selectParam.add("perattperiodid.name");
        selectParam.add("perattperiodid.begindate");
        selectParam.add("perattperiodid.enddate");

        selectParam.add("personid.name");
        selectParam.add("personid.number");
        selectParam.add("personid");

        selectParam.add("seq");
        return selectParam;
    }

    /**
     * Blocks the query with a tip when no attendance period is chosen in the filter; otherwise the
     * base class gets the final say.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo.getDynamicObject("attperiodentry") == null) {
            getView().showTipNotification(ResManager.loadKDString("考勤期间必填。", "AttPeriodTotalListRFPlugin_01", "wtc-wtte-formplugin"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }

    /**
     * Opens the period chooser modally, passing the button label, the clicked operation key and
     * the operation code; the "ok" callback id is what closedCallBack checks for.
     */
    private void showAttPeriodChoice(String title, String buttonName, String operateKey, AttOperEnum operationEnum) {
        Map<String, Object> params = new HashMap<>(16);
        // 按钮名称
        params.put("buttonName", buttonName);
        // 点击按钮标识
        params.put("operatekey", operateKey);
        // 操作类型
        params.put("operatetype", operationEnum.code);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(PAGE_WTTE_ATTPERIODCHOICE);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(params);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "ok"));
        formShowParameter.setCaption(title);
        getView().showForm(formShowParameter);
    }

    /**
     * Opens the person chooser modally at a fixed width of 400 and a caller-chosen height (256,
     * 327 or 280 in operateByPerson); the operation key travels as "operatekey" and returns in the
     * chooser's result.
     */
    private void showAttPersonChioce(String title, AttOperEnum operationEnum, String buttonKey, String height) {
        Map<String, Object> params = new HashMap<>(16);
        // 操作类型
        params.put("operatetype", operationEnum.code);
        params.put("operatekey", buttonKey);

        FormShowParameter formShowParameter = new FormShowParameter();
        StyleCss style = new StyleCss();
        style.setWidth("400");
        style.setHeight(height);
        formShowParameter.getOpenStyle().setInlineStyleCss(style);
        formShowParameter.setFormId(PAGE_WTTE_ATTPERSONCHOICE);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(params);
        formShowParameter.setCaption(title);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "ok"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Builds and returns a new empty list each time, so callers see zero errors.
     */
    private List<Map<String, String>> operaButton() {
        List<Map<String, String>> errorMapList = new ArrayList<>(16);
        return errorMapList;
    }

    /**
     * Moves the date back one day; Calendar is lenient by default, so day 1 minus one rolls into
     * the previous month, e.g. 1 March becomes the last day of February.
     */
    private Date CalendarDeduc(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        return cal.getTime();
    }

    /**
     * Reacts only to the "ok" callback with a Map result whose "res" is "ok". By-person keys
     * report completion, while by-period keys report a submitted job to check later; any other key
     * leaves msg null and nothing is shown.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "ok") && closedCallBackEvent.getReturnData() instanceof Map) {
            // 回调ID为ok时，显示操作成功提示
            Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
            //获取结果
            String operateKey = returnData.get("operatekey");
            String res = returnData.get("res");
            if (HRStringUtils.equals(res, "ok")) {
                String msg = null;
                switch (operateKey) {
                    case "frozenbypersonbutton":
                        msg = ResManager.loadKDString("冻结成功。", "AttOperconfirmSuccessDesc_01",
                                "wtc-wtte-formplugin");
                        break;
                    case "unfrozenbypersonbutton":
                        msg = ResManager.loadKDString("解冻成功。", "AttOperconfirmSuccessDesc_02",
                                "wtc-wtte-formplugin");
                        break;
                    case "lockbypersonbutton":
                        msg = ResManager.loadKDString("锁定成功。", "AttOperconfirmSuccessDesc_03",
                                "wtc-wtte-formplugin");
                        break;
                    case "unlockbypersonbutton":
                        msg = ResManager.loadKDString("解锁成功。", "AttOperconfirmSuccessDesc_04",
                                "wtc-wtte-formplugin");
                        break;
                    case "storagebypersonbutton":
                        msg = ResManager.loadKDString("封存成功。", "AttOperconfirmSuccessDesc_05",
                                "wtc-wtte-formplugin");
                        break;
                    case "unstoragebypersonbutton":
                        msg = ResManager.loadKDString("解封成功。", "AttOperconfirmSuccessDesc_06",
                                "wtc-wtte-formplugin");
                        break;
                    case "frozenbyattperiodbutton":
                        msg = ResManager.loadKDString("冻结提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_07",
                                "wtc-wtte-formplugin");
                        break;
                    case "unfrozenbyattperiodbutton":
                        msg = ResManager.loadKDString("解冻提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_08",
                                "wtc-wtte-formplugin");
                        break;
                    case "lockbyattperiodbutton":
                        msg = ResManager.loadKDString("锁定提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_09",
                                "wtc-wtte-formplugin");
                        break;
                    case "unlockbyattperiodbutton":
                        msg = ResManager.loadKDString("解锁提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_10",
                                "wtc-wtte-formplugin");
                        break;
                    case "storagebyattperiodbutton":
                        msg = ResManager.loadKDString("封存提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_11",
                                "wtc-wtte-formplugin");
                        break;
                    case "unstoragebyattperiodbutton":
                        msg = ResManager.loadKDString("解封提交成功，请稍后回来查看系统执行结果。", "AttOperconfirmSuccessDesc_12",
                                "wtc-wtte-formplugin");
                        break;
                    default:
                        break;
                }
                if (msg != null) {
                    this.getView().showSuccessNotification(msg);
                }
            }
        }
    }

    /**
     * Successful count is selected rows minus errors; operaButton returns an empty list, so with 5
     * selected rows the result is 5.
     */
    public int okOperate(Map<String, Object> customMap, ClosedCallBackEvent closedCallBackEvent) {
        List<Map<String, String>> errorMapList = operaButton();
        int oknum = getSelectedRows().size() - errorMapList.size();
        return oknum;
    }

    /**
     * Ignores both arguments and returns the number of selected rows.
     */
    public int allNumOperate(Map<String, Object> map, ClosedCallBackEvent closedCallBackEvent) {
        return getSelectedRows().size();
    }

    /**
     * Maps an operation key to its localized label; an unknown key yields an empty string.
     */
    public String operateName(String operateKey) {
        String res = "";
        switch (operateKey) {
            case "frozenbypersonbutton":
                res = FORZENBYPERSONSTR.loadKDString();
                break;
            case "frozenbyattperiodbutton":
                res = FORZENBYATTPERIODSTR.loadKDString();
                break;
            case "unfrozenbypersonbutton":
                res = UNFORZENBYPERSONSTR.loadKDString();
                break;
            case "unfrozenbyattperiodbutton":
                res = UNFORZENBYATTPERIODSTR.loadKDString();
                break;
            case "lockbypersonbutton":
                res = LOCKBYPERSONSTR.loadKDString();
                break;
            case "lockbyattperiodbutton":
                res = LOCKBYATTPERIODSTR.loadKDString();
                break;
            case "unlockbypersonbutton":
                res = UNLOCKBYPERSONSTR.loadKDString();
                break;
            case "unlockbyattperiodbutton":
                res = UNLOCKBYATTPERIODSTR.loadKDString();
                break;
            case "storagebypersonbutton":
                res = STORAGEBYPERSONSTR.loadKDString();
                break;
            case "storagebyattperiodbutton":
                res = STORAGEBYATTPERIODSTR.loadKDString();
                break;
            case "unstoragebypersonbutton":
                res = UNSTORAGEBYPERSONSTR.loadKDString();
                break;
            case "unstoragebyattperiodbutton":
                res = UNSTORAGEBYATTPERIODSTR.loadKDString();
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * For a single target the label is followed by SUCCESS. Otherwise SUCCESS, the label and
     * SOMEPEOPLE are concatenated into one format string and its %s is filled with size, so a size
     * of 3 ends the text with "3人"; Locale.ROOT keeps the number formatting independent of the
     * user's locale.
     */
    private String operateMsg(String operate, int size, boolean isSingle) {
        String msg = null;
        if (isSingle) {
            msg = operate + SUCCESS;
        } else {
            msg = String.format(Locale.ROOT, SUCCESS + operate + SOMEPEOPLE, size);
        }
        return msg;
    }

    /**
     * Same key mapping as operateName, but the label is wrapped by operateMsg, and an unknown key
     * returns null instead of an empty string.
     */
    public String msg(String operateKey, int size, boolean isSingle) {
        String msg = null;
        switch (operateKey) {
            case "frozenbypersonbutton":
                msg = operateMsg(FORZENBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "frozenbyattperiodbutton":
                msg = operateMsg(FORZENBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            case "unfrozenbypersonbutton":
                msg = operateMsg(UNFORZENBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "unfrozenbyattperiodbutton":
                msg = operateMsg(UNFORZENBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            case "lockbypersonbutton":
                msg = operateMsg(LOCKBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "lockbyattperiodbutton":
                msg = operateMsg(LOCKBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            case "unlockbypersonbutton":
                msg = operateMsg(UNLOCKBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "unlockbyattperiodbutton":
                msg = operateMsg(UNLOCKBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            case "storagebypersonbutton":
                msg = operateMsg(STORAGEBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "storagebyattperiodbutton":
                msg = operateMsg(STORAGEBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            case "unstoragebypersonbutton":
                msg = operateMsg(UNSTORAGEBYPERSONSTR.loadKDString(), size, isSingle);
                break;
            case "unstoragebyattperiodbutton":
                msg = operateMsg(UNSTORAGEBYATTPERIODSTR.loadKDString(), size, isSingle);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Dispatches on the clicked column; after the switch, every column is also checked against the
     * attendance-item columns, so an item column gets the record-sum drill-down regardless of the
     * switch.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        super.hyperLinkClick(event);
        // A click on row index 1 is ignored entirely, including the attendance-item check below.
        if (event.getRowIndex() == 1) {
            return;
        }
        String fieldName = event.getFieldName();
        switch (fieldName) {
            // 超链接-考勤明细列表
            case "operation":
                showPageAttrecord(event);
                break;
            // Opens the record summary filtered to this row's attendance file id and period.
            case "viewrecordsum":
                DynamicObject rowData = event.getRowData();
                FilterInfo filterInfo = new FilterInfo();
                filterInfo.addFilterItem("con_attperson", rowData.getLong("attfileid"));
                filterInfo.addFilterItem("con_attperiod", rowData.get("perattperiodid"));
                AttRecordService.genShowRecordSum(this.getView(), filterInfo);
                break;
            case "dailyrecord":
                AttRecordService.genShowDailyRecord(event, this.getView());
                break;
            // 查看明细
            case "viewDetails":
                // Save the row first: invokeOperation leads to afterDoOperation, whose
                // "viewdetails" branch calls genShowDetails, which reads this field.
                viewDetailsRow = event.getRowData();
                this.getView().invokeOperation("viewdetails");
                break;
            case "personid_name":
                DynamicObject row = event.getRowData();
                // Opens the person's attendance file info for the row's own period begin and end
                // dates.
                showFormAttfileinfo(row.getLong("personid"), row.getDate("perperiodbegindate"), row.getDate("perperiodenddate"));
                break;
            case "frozened":
                DynamicObject currentRow = event.getRowData();
                showFrozenInfo(currentRow.getLong("personid"));
                break;
            default:
                break;
        }
        // Attendance-item columns for the current query come from the "attiem" entry; fieldName is
        // the clicked column key.
        Map<String, String> attitemMap = (Map<String, String>) AttReportService.getAttItemAndColumnMap(getQueryParam()).get("attiem");
        if (attitemMap.containsKey(fieldName)) {
            DynamicObject rowData = event.getRowData();
            FilterInfo filterInfo = new FilterInfo();
            Object perAttPeriodId = rowData.get("perattperiodid");
            // The period filter is added only when the row has a period id whose text form is not
            // empty.
            if (perAttPeriodId != null && !"".equals(String.valueOf(perAttPeriodId))) {
                filterInfo.addFilterItem("con_attperiod", perAttPeriodId);
            }
            long attperinfID = rowData.getLong("personid");
            // A zero person id ends the drill-down without any message.
            if (attperinfID == 0) {
                return;
            }
            // Person filter uses the attendance file BO id resolved from the person id; the item
            // id is derived from the column name by attIdDel.
            filterInfo.addFilterItem("con_attperson", AttRecordService.getAttFileBoid(attperinfID));
            filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
            // Jumps only when data exists under this filter for the period-total entity; otherwise
            // tells the user the item was not produced by attendance calculation.
            if (hasData(filterInfo, "wtctd_attperiodtotal", false)) {
                AttRecordService.genShowRecordSum(this.getView(), filterInfo);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("考勤核算未生成此项目，无法跳转。",
                        "RecordsumdaylistRFPlugin_03", "wtc-wtte-formplugin"));
            }
        }
    }

    /**
     * Loads the person's freeze record from wtte_info and shows it in a modal form; with no record
     * nothing opens.
     */
    private void showFrozenInfo(Long personId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_info");
        DynamicObject wtteInfo = helper.queryOne("id,personid,frozenstartdate,frozenenddate,frozenerid,frozentime", new QFilter("personid", "=", personId));
        if (wtteInfo == null) {
            return;
        }
        String name = wtteInfo.getString("frozenerid.name");
        Map<String, Object> params = new HashMap<>(16);
        // 冻结开始日期
        params.put("startdate", WTCDateUtils.date2Str(wtteInfo.getDate("frozenstartdate"), "yyyy-MM-dd"));
        // 冻结结束日期
        params.put("enddate", WTCDateUtils.date2Str(wtteInfo.getDate("frozenenddate"), "yyyy-MM-dd"));
        params.put("frozenname", name);
        // 冻结时间
        params.put("frozentime", wtteInfo.getDate("frozentime"));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_frozeninfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(params);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Relies on viewDetailsRow set by the "viewDetails" hyperlink; opens the evaluation details
     * page in a new main tab with the person, period and attendance file BO id.
     */
    private void genShowDetails() {
        long personId = viewDetailsRow.getLong("personid");
        long attPeriodId = viewDetailsRow.getLong("perattperiodid");
        long staffId = viewDetailsRow.getLong("attfilevid");
        long attFileId = viewDetailsRow.getLong("attfileid");
        // 打开明细页面
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtte_evadetails", ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("personid", personId);
        formShowParameter.setCustomParam("CUS_PARAM_PERIOD_ID", attPeriodId);
        formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", attFileId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens the daily details report in a new main tab, limited to the row's period date range and
     * attendance file, with frozen and lock filters both set to "0".
     */
    private void showPageAttrecord(HyperLinkClickEvent event) {
        DynamicObject row = event.getRowData();

        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");

        FilterInfo filterInfo = new FilterInfo();
        // Dates come from the dotted period fields loaded by selectParam.
        filterInfo.addFilterItem("owndatestart", row.get("perattperiodid.begindate"));
        filterInfo.addFilterItem("owndateend", row.get("perattperiodid.enddate"));
        AttRecordService.setAttFileF7Data(row, filterInfo);
        filterInfo.addFilterItem(FROZEN, "0");
        filterInfo.addFilterItem(LOCK, "0");

        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // Toolbar buttons are made visible after each query completes.
        this.getView().setVisible(Boolean.TRUE, "notevaperson", "frozenbutton", "lockbutton", "storagebutton", "exportexcel", "refresh", "close");
    }

    /**
     * Navigation operations are handled in the switch; every key is then also passed to both
     * operateByPerson and operateByPeriod, each of which ignores keys outside its own six.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // 未评估人员
            case "notevaperson":
                notEvaPerson();
                break;
            // 未评估单据
            case "notevabill":
                notEvaBill();
                break;
            // 展示方案
            case "displayscheme":
                ListShowParameter displaySchemeList = DataBaseEditService.getListShowParameter(
                        "wtte_persumscheme", null, ShowType.MainNewTabPage);
                this.getView().showForm(displaySchemeList);
                break;
            case "viewdetails":
                genShowDetails();
                break;
            default:
                break;
        }
        // Both calls run for every operation; since the two key sets do not overlap, at most one
        // chooser opens.
        operateByPerson(operateKey);
        operateByPeriod(operateKey);
    }

    /**
     * Opens the not-evaluated-person list in a new tab, carrying the base report's current filters
     * as custom parameters.
     */
    private void notEvaPerson() {
        ListShowParameter notEvaPersonList = DataBaseEditService.getListShowParameter(
                "wtte_notevaquerylist", null, ShowType.MainNewTabPage);
        packUpNotEvaPersonListCustomParam(notEvaPersonList, super.getQFilters());
        this.getView().showForm(notEvaPersonList);
    }

    /**
     * Builds the bill filter from the current report filters; a null audit date means no people
     * were found in the chosen range, so an error is shown and the page is not opened.
     */
    private void notEvaBill() {
        FormShowParameter notEvaBill = DataBaseEditService.getFormShowParameter(
                "wtte_notevabill", ShowType.MainNewTabPage);
        BillQFilterModel billQFilterModel = AttRecordSumListRFService.getEvaBillFilterModel(getQFilters());
        if (billQFilterModel.getAuditDate() == null) {
            getView().showErrorNotification(ResManager.loadKDString("所选择的时间范围内无人员数据。",
                    "RecordsumdaylistRFPlugin_0", "wtc-wtte-formplugin"));
            return;
        }
        // The filter model reaches the opened page as a JSON string under "billfilter".
        notEvaBill.setCustomParam("billfilter", JSON.toJSONString(billQFilterModel));
        this.getView().showForm(notEvaBill);
    }

    /**
     * Each by-person key opens the person chooser with its own title, operation code and dialog
     * height; only freezing checks the freeze parameter, so unfreezing stays available when it is
     * off.
     */
    private void operateByPerson(String operateKey) {
        switch (operateKey) {
            case "frozenbypersonbutton":
                if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
                    this.getView().showTipNotification(attSettleConstants.WITHOUTOPERATION_PERMISSION_DESC);
                    return;
                }
                String title = ResManager.loadKDString("按人员冻结", "AttPeriodTotalListRFPlugin_01",
                        "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.FREEZE_BYPEOPLE, operateKey, "256");
                break;
            case "unfrozenbypersonbutton":
                title = ResManager.loadKDString("按人员解冻", "AttPeriodTotalListRFPlugin_02",
                        "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.UNFREEZE_BYPEOPLE, operateKey, "256");
                break;
            case "lockbypersonbutton":
                title = ResManager.loadKDString("按人员锁定",
                        "AttPeriodTotalListRFPlugin_03", "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.LOCK_BYPEOPLE, operateKey, "327");
                break;
            case "unlockbypersonbutton":
                title = ResManager.loadKDString("按人员解锁",
                        "AttPeriodTotalListRFPlugin_04", "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.UNLOCK_BYPEOPLE, operateKey, "327");
                break;
            case "storagebypersonbutton":
                title = ResManager.loadKDString("按人员封存",
                        "AttPeriodTotalListRFPlugin_05", "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.ARCHIVE_BYPEOPLE, operateKey, "280");
                break;
            case "unstoragebypersonbutton":
                title = ResManager.loadKDString("按人员解封",
                        "AttPeriodTotalListRFPlugin_06", "wtc-wtte-formplugin");
                showAttPersonChioce(title, AttOperEnum.UNARCHIVE_BYPEOPLE, operateKey, "280");
                break;
            default:
                break;
        }
    }

    /**
     * Each by-period key opens the period chooser with a title, the confirm button label and its
     * operation code; as with persons, only freezing is blocked when the freeze parameter is off.
     */
    private void operateByPeriod(String operateKey) {
        switch (operateKey) {
            case "frozenbyattperiodbutton": {
                if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
                    this.getView().showTipNotification(attSettleConstants.WITHOUTOPERATION_PERMISSION_DESC);
                    return;
                }
                String title = ResManager.loadKDString("按期间冻结",
                        "AttPeriodTotalListRFPlugin_07", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("冻结",
                        "WTCOperConfirmConstants_07", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.FREEZE_BYPERIOD);
                break;
            }
            case "unfrozenbyattperiodbutton": {
                String title = ResManager.loadKDString("按期间解冻",
                        "AttPeriodTotalListRFPlugin_08", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("解冻",
                        "WTCOperConfirmConstants_08", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.UNFREEZE_BYPERIOD);
                break;
            }
            case "lockbyattperiodbutton": {
                String title = ResManager.loadKDString("按期间锁定",
                        "AttPeriodTotalListRFPlugin_09", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("锁定",
                        "WTCOperConfirmConstants_09", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.LOCK_BYPERIOD);
                break;
            }
            case "unlockbyattperiodbutton": {
                String title = ResManager.loadKDString("按期间解锁",
                        "AttPeriodTotalListRFPlugin_10", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("解锁",
                        "WTCOperConfirmConstants_10", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.LUNOCK_BYPERIOD);
                break;
            }
            case "storagebyattperiodbutton": {
                String title = ResManager.loadKDString("按期间封存",
                        "AttPeriodTotalListRFPlugin_11", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("封存",
                        "WTCOperConfirmConstants_11", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.ARCHIVE_BYPERIOD);
                break;
            }
            case "unstoragebyattperiodbutton": {
                String title = ResManager.loadKDString("按期间解封",
                        "AttPeriodTotalListRFPlugin_12", "wtc-wtte-formplugin");
                String buttonName = ResManager.loadKDString("解封",
                        "WTCOperConfirmConstants_12", "wtc-wtte-formplugin");
                showAttPeriodChoice(title, buttonName, operateKey, AttOperEnum.UNARCHIVE_BYPERIOD);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Limits the attendance-file picker to the chosen period, from the start of its begin date to
     * the last moment of its end date; with no period chosen it returns null.
     */
    @Override
    protected AttFileF7DateScope getAttFileF7DateScope() {
        DynamicObject period = getModel().getDataEntity().getDynamicObject("attperiodentry");
        if (period != null) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        }
        return null;
    }
}
