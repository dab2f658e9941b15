/*
 * Shows time-bucket allocation details, passed as JSON under "data", read-only in one entry grid.
 * Buckets with a start date are sorted by it, and those without follow in their input order. Each
 * row's fields are copied from a BucketJsonDto in that order. When no grid configuration is
 * stored, the first nine columns stay visible and later ones are hidden, and that layout is saved.
 * A hyperlink click on a row opens the shift bill of that row.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.vo.jsondto.BucketJsonDto;

/**
 * <p>
 * 分配明细
 * <p>
 */
public class TimeBucketRawFromPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    /**
     * Key shared by the grid control, the model's entry rows and the saved grid configuration.
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    // 默认隐藏列的起始索引，索引9之前的列保持显示
    private static final int NEED_DEFAULT_HIDDEN_INDEX_BEGIN = 9;

    @Override
    public void registerListener(EventObject eventObject) {
        EntryGrid entryEntity = this.getControl(KEY_ENTRYENTITY);
        entryEntity.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView view = this.getView();
        // Switching to view status before binding makes the form read-only.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        FormShowParameter formParam = view.getFormShowParameter();
        JSONArray bucketDto = formParam.getCustomParam("data");

        // The JSONArray is serialized and parsed again to get typed BucketJsonDto objects.
        List<BucketJsonDto> list = JSONArray.parseArray(bucketDto.toJSONString(), BucketJsonDto.class);

        // 时间段有序 非时间段最后
        List<BucketJsonDto> timeBuckets = list.stream().filter(e -> e.getStartDate() != null).collect(Collectors.toList());
        // Nulls are split off first, so the comparator never sees a null start date. List.sort is
        // stable, so equal start dates keep input order.
        List<BucketJsonDto> nonTimeBuckets = list.stream().filter(e -> e.getStartDate() == null).collect(Collectors.toList());
        timeBuckets.sort(Comparator.comparing(BucketJsonDto::getStartDate));
        // For example, [B(10:00), N(none), A(08:00)] becomes [A, B, N].
        timeBuckets.addAll(nonTimeBuckets);

        this.setDataFormEntryRow(timeBuckets);
    }

    /**
     * 设置分配明细分录
     */
    private void setDataFormEntryRow(final List<BucketJsonDto> bucketDtoList) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // Values are collected by row index, and index grows once per DTO, so grid row n shows the
        // nth sorted bucket.
        TableValueSetter tvs = new TableValueSetter();
        int index = 0;
        for (final BucketJsonDto bucketJsonDto : bucketDtoList) {
            tvs.set("shiftid", bucketJsonDto.getShiftId(), index);
            tvs.set("shiftdate", bucketJsonDto.getShiftDate(), index);
            tvs.set("startdate", bucketJsonDto.getStartDate(), index);
            tvs.set("starttimepointsource", bucketJsonDto.getStartTimePointSource(), index);
            tvs.set("enddate", bucketJsonDto.getEndDate(), index);
            tvs.set("endtimepointsource", bucketJsonDto.getEndTimePointSource(), index);
            // The attendance item list is turned into one display string by AttRecordService.
            tvs.set("atttiem", AttRecordService.genAttItemStr(bucketJsonDto.getAttitemList()), index);
            // The sequence arrives as a string and is stored as a long.
            tvs.set("shifttimebucketseq", Long.parseLong(bucketJsonDto.getShiftTimeBucketSeq()), index);
            tvs.set("shiftsessiontype", bucketJsonDto.getShiftSessionType(), index);
            tvs.set("datetype", bucketJsonDto.getDateType(), index);
            tvs.set("dateattribute", bucketJsonDto.getDateAttribute(), index);
            tvs.set("punchcardtag", bucketJsonDto.getPunchCardTag(), index);
            tvs.set("attendancebilltag", bucketJsonDto.getAttendanceBillTag(), index);
            // List fields are flattened with getList2string, e.g. ["A","B"] → "A,B,".
            tvs.set("attendancestatus", getList2string(bucketJsonDto.getAttendanceStatus()), index);
            tvs.set("shifttimeprop", bucketJsonDto.getShiftTimeProp(), index);
            tvs.set("timebucketlabellist", getList2string(bucketJsonDto.getTimeBucketLabelList()), index);
            tvs.set("absencebillstate", bucketJsonDto.getAbsenceBillState(), index);
            index++;
        }
        // All rows are created in one batch, and the grid is refreshed before initialization ends.
        model.batchCreateNewEntryRow(KEY_ENTRYENTITY, tvs);
        getView().updateView(KEY_ENTRYENTITY);
        model.endInit();

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 没有用户表格配置时,默认只展示分录的前九列
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // An empty result means no column layout is stored for this form and entry.
        List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO.getGridConfig(showParameter.getFormId(), KEY_ENTRYENTITY);
        if (WTCCollections.isEmpty(cachedGridRowSets)) {
            // Any stored record for this form and entry is cleared before the default layout is
            // built.
            gridConfigDAO.deleteGridConfig(showParameter.getFormId(), KEY_ENTRYENTITY);
            // 没有配置的情况,查询缺省列表,进行默认隐藏列的设置
            List<GridConfigurationRow> setRows = GridConfigRenderUtils.getFieldApInfo(this.getView(),
                    showParameter.getFormId(), KEY_ENTRYENTITY);
            // Only grids wider than nine columns are changed. For example, with 12 columns,
            // indexes 9 to 11 are hidden and 0 to 8 stay visible. Saving the result means later
            // opens find a configuration and skip this step.
            if (WTCCollections.isNotEmpty(setRows) && setRows.size() > NEED_DEFAULT_HIDDEN_INDEX_BEGIN) {
                for (int i = NEED_DEFAULT_HIDDEN_INDEX_BEGIN; i < setRows.size(); i++) {
                    setRows.get(i).setHide(true);
                }
                gridConfigDAO.saveGridConfig(showParameter.getFormId(), KEY_ENTRYENTITY, setRows);
            }
        }
    }

    /**
     * 列表为空时返回空字符串,否则每项后追加逗号拼接
     */
    private static String getList2string(final List<String> stringList) {
        // A null or empty list gives "". Otherwise every item, including the last, is followed by
        // a comma.
        StringBuilder sb = new StringBuilder();
        if (null != stringList && !stringList.isEmpty()) {
            for (final String status : stringList) {
                sb.append(status).append(',');
            }
        }
        return sb.toString();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // The field name is not checked, so any hyperlink column opens the shift of the clicked
        // row.
        int rowIndex = args.getRowIndex();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        DynamicObject dynamicObject = entryentity.get(rowIndex);
        DynamicObject shiftid = dynamicObject.getDynamicObject("shiftid");
        Object pkValue = shiftid.getPkValue();
        this.showFormParameter(pkValue);
    }

    /**
     * Opens the shift bill read-only in a new main tab under app id "wtp", keyed by the shift's
     * primary key.
     */
    private void showFormParameter(final Object pkValue) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_shift");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setAppId("wtp");
        billShowParameter.setPkId(pkValue);
        getView().showForm(billShowParameter);
    }


}
