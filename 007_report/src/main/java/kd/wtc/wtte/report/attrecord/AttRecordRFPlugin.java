/*
 * Form plugin shared by the detail report (wtte_recordreport) and the summary report
 * (wtte_recordsumreport); most handlers branch on the form id. It sets the page caption and
 * registers this plugin for hyperlink clicks, row clicks and the F7 pickers of the query fields.
 * It narrows those pickers with permission filters, lays out the filter grid from a query entity
 * and checks required conditions before a query runs. It opens linked pages through
 * AttRecordService, using an HRBaseServiceHelper bound to wtdtd_attrecord for the detail form or
 * to wtctd_attperiodtotal for the summary form. For any other form id the helpers return null and
 * no caption or grid setup is done.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;

/**
 * @Description 考勤记录报表表单插件
 */
public class AttRecordRFPlugin extends AbstractReportFormPlugin
        implements HyperLinkClickListener, IAttRecordReportConstants, BeforeF7SelectListener, RowClickEventListener {

    /**
     * This is the control key of the filter grid. initFilterCondition uses it both to fetch the
     * grid and to refresh it.
     */
    private static final String KEY_FILTERGRIDAP = "filtergridap";

    /**
     * This key in each filter-column map holds the field alias that is matched against the query
     * entity's select fields.
     */
    private static final String COMMON_FIELDNAME = "fieldName";

    /**
     * This key in each filter-column map is overwritten with the select field's display name.
     */
    private static final String COMMON_FIELDCAPTION = "fieldCaption";

    /**
     * A form id other than the two reports keeps whatever caption it was opened with.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // 根据明细或汇总页面设置页面名称
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-明细项目", "AttRecordRFPlugin_0",
                    "wtc-wtte-formplugin", new Object[0]));
        } else if ("wtte_recordsumreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-汇总项目", "AttRecordRFPlugin_1",
                    "wtc-wtte-formplugin", new Object[0]));
        }
    }

    /**
     * It hooks the report list and five query fields to this plugin; the handlers below do the
     * work.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 报表列表
        ReportList reportListAp = (ReportList)this.getView().getControl("reportlistap");
        // 超链接单击事件
        reportListAp.addHyperClickListener(this);
        // 单击行事件
        reportListAp.addRowClickListener(this);

        // 界面初始化的时候，不知道是否有员工的权限，因此直接在F7事件中进行添加权限控制
        BasedataEdit attPerson = (BasedataEdit)this.getView().getControl("con_attperson");
        // The person picker is wired like the others, but beforeF7Select hands it to
        // AttReportComUtil instead of adding a filter here.
        attPerson.addBeforeF7SelectListener(this);

        // 查询条件中需要用BasedataEdit，因为需要添加权限过滤
        BasedataEdit adminOrg = (BasedataEdit)this.getView().getControl("con_adminorg");
        adminOrg.addBeforeF7SelectListener(this);

        // The assigned-administrative-organization field is also registered, so that
        // beforeF7Select can restrict its choices.
        BasedataEdit affAdminOrg =
            (BasedataEdit)this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);

        BasedataEdit empGroup = (BasedataEdit)this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);

        BasedataEdit org = (BasedataEdit)this.getView().getControl("con_org");
        org.addBeforeF7SelectListener(this);
    }


    /**
     * 报表列表行点击事件
     *
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // evt.getRow() indexes the report model of the list that raised the event, so the cached
        // row is the one clicked.
        DynamicObject rowData = ((ReportList)evt.getSource()).getReportModel().getRowData(evt.getRow());
        // 缓存当前行数据到View中
        AttRecordService.cacheCurrentData(this.getView(), rowData);
    }

    /**
     * 查询条件F7的权限控制
     *
     * @param event
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {

        // The property name picks the branch. A registered field with no branch here would open
        // its picker without any extra filter.
        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            AttReportComUtil.beforeF7Select(event, this.getView(), this.getClass(), "con_attperson");
        } else if ("con_adminorg".equals(name)) {
            // 增加行政组织的权限过滤
            QFilter authQFilter = getF7ViewAuthQFilter("department");
            // A null filter, which happens when the form is neither report, adds nothing, so the
            // picker stays unrestricted.
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_affiliateadminorg".equals(name)) {
            // 增加任职行政组织的权限过滤
            QFilter authQFilter = getF7ViewAuthQFilter("affiliateadminorgid");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_empgroup".equals(name)) {
            // 增加员工组的权限过滤
            QFilter authQFilter = getF7ViewAuthQFilter("empgroup");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_org".equals(name)) {
            // 增加组织的权限过滤
            QFilter authQFilter = getOrgQFilter();
            // The organization picker uses the organizations the user is permitted for, not the
            // view-authorization filter used by the fields above.
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        }
    }

    /**
     * 获取有权限的组织范围，具体根据页面区分
     *
     * @return
     */
    private QFilter getOrgQFilter() {
        // The detail form takes the permitted organizations of the wtdtd_attrecord entity. The
        // summary form takes those of wtctd_attperiodtotal.
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // 明细界面，获取考勤记录界面的组织范围
            return HRAuthService.getInstance().getAllPermOrgs("wtte", "wtdtd_attrecord", "id");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // 汇总界面，获取考勤期间汇总表界面的组织范围
            return HRAuthService.getInstance().getAllPermOrgs("wtte", "wtctd_attperiodtotal", "id");
        }
        // For other form ids, null tells beforeF7Select to add no filter.
        return null;
    }

    /**
     * 获取viewAuth的过滤条件，具体根据页面区分
     *
     * @param propKey
     * @return
     */
    private QFilter getF7ViewAuthQFilter(String propKey) {
        // 根据具体的过滤条件属性，获取记录过滤条件
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // 明细界面，获取考勤记录界面的QFilter记录
            return AttReportComUtil.getAttRecordF7ViewAuthQFilter(propKey);
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // 汇总界面，获取考勤期间汇总表界面的QFilter记录
            return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter(propKey);
        }
        // For other form ids, null tells beforeF7Select to add no filter.
        return null;
    }

    /**
     * Only callbacks whose action id is con_attperson are handled. Their returned data is written
     * back into the con_attperson field of the model.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("con_attperson".equals(actionId)) {
            // 回填选择的员工
            AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(),
                "con_attperson");
        }
    }

    /**
     * 打开页面后，进行初始化过滤条件
     *
     * @param event
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        // 根据明细或汇总页面初始化显示查询区的过滤条件
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // Both forms point the grid at wtdtd_attrecord. They differ only in the query entity
            // that supplies the offered columns and their order.
            initFilterCondition("wtte_attrecord_query", "wtdtd_attrecord");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            initFilterCondition("wtte_attrecordsum_query", "wtdtd_attrecord");
        }
    }

    /**
     * @param queryEntityNumber
     * @param entityNumber
     */
    private void initFilterCondition(String queryEntityNumber, String entityNumber) {
        // 初始化显示的过滤条件
        IReportView view = this.getView();
        // The grid's current state is reused, so the same FilterCondition object is cleared, then
        // set back after the columns change.
        FilterGrid filterGrid = (FilterGrid)view.getControl(KEY_FILTERGRIDAP);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();

        FilterCondition fc = filterGridState.getFilterCondition();
        // Existing filter rows are removed, so the grid opens with no preset conditions.
        fc.getFilterRow().clear();

        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        QueryEntityType queryEntityType =
            (QueryEntityType)EntityMetadataCache.getDataEntityType(queryEntityNumber);
        // These are the candidate filter columns for the query entity. Only those whose field name
        // matches a select-field alias are kept below.
        List<Map<String, Object>> filterColumns = entityTypeUtil.getFilterColumns(queryEntityType);

        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        // 按QuerySelectField顺序记录别名和显示名称
        Map<String, String> fieldMaps = new LinkedHashMap<>(selectFields.size());
        // The LinkedHashMap keeps the select-field order. A repeated alias keeps its first
        // position but takes the last display name.
        for (QuerySelectField querySelectField : selectFields) {
            fieldMaps.put(querySelectField.getAlias(), querySelectField.getDisplayName());
        }

        // 排序后的普通查询条件
        List<Map<String, Object>> filterList = new LinkedList<>();
        // 按照QuerySelectField顺序对过滤列进行处理
        for (String alias : fieldMaps.keySet()) {
            // The outer loop drives the output order. For example, aliases [a, b] and filter
            // columns [b, c, a] give [a, b], and c is dropped.
            for (Map<String, Object> map : filterColumns) {
                String fieldName = (String)map.get(COMMON_FIELDNAME);
                if (!alias.equals(fieldName)) {
                    continue;
                }

                // The column map taken from filterColumns is changed in place, so its caption
                // becomes the query entity's display name.
                map.put(COMMON_FIELDCAPTION, fieldMaps.get(fieldName));
                filterList.add(map);
            }
        }

        // Only the sorted, renamed columns are offered in the grid.
        filterGrid.setFilterColumns(filterList);

        filterGrid.setEntityNumber(entityNumber);
        // The cleared condition is written back so that the grid shows no rows before the view
        // refreshes.
        filterGrid.SetValue(fc);
        // 更新和显示界面
        view.updateView(KEY_FILTERGRIDAP);
    }

    /**
     * 超链接单击事件，打开对应页面
     *
     * @param event
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // The helper passed here is null when the form id is neither report.
        AttRecordService.genShowPageByLinkClick(this, event, getHrBaseServiceHelper(), getView());
    }

    /**
     * @see
     *      <pre>
     *   操作成功后，根据操作列打开对应页面
     *      </pre>
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 判断执行是否成功，操作结果不为null且操作成功
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // The operation key of the clicked operation column selects which page AttRecordService
        // opens.
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        AttRecordService.genShowPageByOpareteColumn(operateKey, this.getView(), getHrBaseServiceHelper());
    }

    /**
     *
     *
     * 验证查询条件
     * <p>
     * <strong>特别说明</strong><br/>
     * 针对汇总页面，考勤期间为必录项；
     * 针对明细页面，考勤期间或开始日期和结束日期，必录其中一个
     * </p>
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The parent's result is ignored, so the return value depends only on the checks below.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();

        String formId = this.getView().getFormShowParameter().getFormId();
        if ("wtte_recordsumreport".equals(formId)) {
            if (filterInfo.getDynamicObject("con_attperiod") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请输入”考勤期间“", "AttRecordRFPlugin_2", "wtc-wtte-report", new Object[0]));
                return false;
            }
        } else if ("wtte_recordreport".equals(formId)) {
            // The flag is true when no period is chosen and at least one date is missing. A begin
            // date without an end date and no period is rejected. A period with both dates empty
            // passes.
            boolean mustFlag = filterInfo.getDynamicObject("con_attperiod") == null
                // 开始日期
                && (filterInfo.getDate("con_begindate") == null
                    // 结束日期
                    || filterInfo.getDate("con_enddate") == null);
            if (mustFlag) {
                this.getView().showTipNotification(ResManager.loadKDString("”考勤期间“和”归属日期“至少填一个。", "AttRecordRFPlugin_3", "wtc-wtte-report", new Object[0]));
                return false;
            }
        }

        // Any other form id, and any input that passed the checks above, lets the query run.
        return true;
    }

    /**
     * The helper is chosen by form id, and the result is null for any other form.
     */
    private HRBaseServiceHelper getHrBaseServiceHelper() {
        String formId = this.getView().getFormShowParameter().getFormId();
        HRBaseServiceHelper serviceHelper = null;
        if ("wtte_recordreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtdtd_attrecord");
        } else if ("wtte_recordsumreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtctd_attperiodtotal");
        }
        return serviceHelper;
    }
}
