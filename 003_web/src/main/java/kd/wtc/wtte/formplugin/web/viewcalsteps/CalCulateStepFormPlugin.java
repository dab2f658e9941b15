/*
 * Shows how one attendance item was calculated for one person on one date, as phases and steps
 * with anchor navigation. beforeBindData reads the person, item, date, version and parentIds from
 * the custom parameters and loads the stored plan JSON for that person, date and version. It keeps
 * only the buckets reachable from parentIds through their parent links, and then regroups those
 * buckets under their steps. The matching attendance record fills the header. The record comes
 * from the current table or the history table, chosen by the parent form. For each step, two
 * panels are inserted into the phase's container: one shows the step's rule parameters and one
 * shows its raw bucket data.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtte.common.vo.jsondto.AccountPlanJsonDto;
import kd.wtc.wtte.common.vo.jsondto.BucketJsonDto;
import kd.wtc.wtte.common.vo.jsondto.PhaseJsonDto;
import kd.wtc.wtte.common.vo.jsondto.StepJsonDto;

public class CalCulateStepFormPlugin extends HRCoreBaseBillEdit {
    private static final Log LOG = LogFactory.getLog(CalCulateStepFormPlugin.class);
    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";


    /**
     * Number of phase containers, calparameters1 to calparameters9, that the form provides.
     */
    private static final int MAX_TIME_SEQ_NUM = 9;
    /**
     * These hold attendance record history, current attendance records, and the stored calculation
     * JSON, in that order.
     */
    private static HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordhis");
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecord");
    private static HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_datajson");

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // All phase containers start hidden. loadPhaseInfo shows a container again only when its
        // phase has at least one step.
        for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
            getView().setVisible(Boolean.FALSE, "calparameters" + i);
        }
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        List<String> parentIds = (List<String>) customParams.get("parentIds");
        Long personId = (Long) customParams.get("personid");
        Long attItemId = (Long) customParams.get("attitemid");
        String ownDate = (String) customParams.get("owndate");
        String version = (String) customParams.get("versionid");
        Date parsedOwnDate = null;
        try {
            // owndate must be in yyyy-MM-dd form. If parsing fails, the error is logged and the
            // filters below compare against a null date.
            parsedOwnDate = new SimpleDateFormat("yyyy-MM-dd").parse(ownDate);
        } catch (ParseException parseException) {
            LOG.error(parseException);
        }
        QFilter personQFilter = new QFilter("personid", "=", personId);
        QFilter ownDateQFilter = new QFilter("owndate", "=", parsedOwnDate);
        QFilter versionQFilter = new QFilter("version", "=", version);
        // If no plan JSON matches person, date and version, nothing more is loaded and every phase
        // container stays hidden.
        DynamicObject dataJsonObj = dataJsonHelper.loadDynamicObject(personQFilter, ownDateQFilter, versionQFilter);
        if (Objects.nonNull(dataJsonObj)) {
            String dataJson = dataJsonObj.getString("datajson");
            AccountPlanJsonDto accountPlanJsonDto = null;
            try {
                accountPlanJsonDto = SerializationUtils.fromJsonString(dataJson, AccountPlanJsonDto.class);
            } catch (Exception exception) {
                LOG.error("jsonProcessingException_error", exception);
            }
            // Covers both a failed parse, which is logged above, and JSON that deserializes to
            // null.
            if (accountPlanJsonDto == null) {
                LOG.info("accountPlanJsonDto is null, personId={},attItemId={},ownDate={} ",
                        personId, attItemId, ownDate);
                return;
            }

            List<BucketJsonDto> currentList = new ArrayList<>(16);
            List<BucketJsonDto> allBucketJsonDto = accountPlanJsonDto.getAllBucketJsonDto();
            // Parent bucket ids come in as strings. They are trimmed and then parsed as longs.
            List<Long> parent = parentIds.stream().map(e -> Long.parseLong(e.trim())).collect(Collectors.toList());
            getCurrentList(currentList, allBucketJsonDto, parent);
            // The walk can add a shared ancestor more than once. distinct removes repeats using
            // BucketJsonDto equality.
            currentList = currentList.stream().distinct().collect(Collectors.toList());
            // Replaces each step's bucket list with only the selected buckets, so the steps shown
            // reflect this item's path.
            getCurrentPlanDto(accountPlanJsonDto, currentList);
            accountPlanJsonDto.clear();
            QFilter versionIdQFilter = new QFilter("versionid", "=", version);
            QFilter attItemIdQFilter = new QFilter("attitemid", "=", attItemId);
            DynamicObject recordObj;
            // Only the "wtte_recordreport" parent reads the current record table. Any other parent
            // reads the history table. These tables filter on "versionid", while the plan JSON
            // filters on "version".
            if (HRStringUtils.equals("wtte_recordreport", parentFormId)) {
                recordObj =
                        serviceHelper.loadDynamicObject(personQFilter, ownDateQFilter, versionIdQFilter, attItemIdQFilter);
            } else {
                recordObj =
                        hisServiceHelper.loadDynamicObject(personQFilter, ownDateQFilter, versionIdQFilter, attItemIdQFilter);
            }
            List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
            // The count passed as the total steps is the number of phases in the plan.
            loadPersonInfo(recordObj, phaseList.size());
            List<AnchorItems> headerNode = Lists.newArrayListWithExpectedSize(16);
            loadPhaseInfo(phaseList, headerNode);
            initAnchor(headerNode);
        }
    }

    /**
     * Phases and steps are numbered from 1. Every step anchor points at its phase container, so
     * each node in the tree scrolls to the phase.
     */
    private void loadPhaseInfo(List<PhaseJsonDto> phaseList, List<AnchorItems> headerNode) {
        int phaseIndex = 1;
        // The template takes the phase index as %1$s and the phase name as %2$s. It is formatted
        // with Locale.ROOT so the digits do not depend on the user's locale.
        String phaseLangName = ResManager.loadKDString("阶段%1$s: %2$s", "CalCulateStepFormPlugin_0", WTC_WTTE_FORMPLUGIN, new Object[0]);
        for (PhaseJsonDto phase : phaseList) {
            int stepIndex = 1;
            List<StepJsonDto> steps = phase.getSteps();
            AnchorItems phaseAnchor = new AnchorItems();

            String phaseName = String.format(Locale.ROOT, phaseLangName, phaseIndex, phase.getName());
            phaseAnchor.setCaption(phaseName);
            phaseAnchor.setTarget("calparameters" + phaseIndex);
            List<AnchorItems> stepNodes = new ArrayList<>(16);
            for (int index = 0; index < steps.size(); index++) {
                StepJsonDto stepJsonDto = steps.get(index);
                AnchorItems stepNode = new AnchorItems();
                // For example, the third step of phase 2 gets the caption "2.3 " followed by the
                // step name.
                String stepName = phaseIndex + "." + stepIndex + " " + stepJsonDto.getName();
                stepNode.setCaption(stepName);
                stepNode.setTarget("calparameters" + phaseIndex);
                stepNodes.add(stepNode);
                List<Map<String, Object>> tempList = new ArrayList<>(16);


                List<BucketJsonDto> bucketDtoList = stepJsonDto.getBucketDto();
                // The phase name is put only into the maps of the phase's first step, so the
                // parameter sub-form shows it once per phase.
                dealWithBucketDto(phaseName, index, stepName, tempList, bucketDtoList);

                // Maps compare by content, so buckets that share a step, rule version id and rule
                // source collapse into one parameter row.
                tempList = tempList.stream().distinct().collect(Collectors.toList());
                getView().setVisible(Boolean.TRUE, "calparameters" + phaseIndex);
                // The parameter panel is created before the raw-data panel for the same step,
                // which keeps them in order within the container.
                loadParmForm(createFlex(true, phaseIndex, stepIndex), "wtte_phasewithstep", tempList);
                // The type of the step's first bucket picks the raw-data sub-form for the whole
                // step. Types other than "0" and "1" leave the list panel empty.
                String type = bucketDtoList.get(0).getType();
                String stepListFlex = createFlex(false, phaseIndex, stepIndex);
                if (HRStringUtils.equals(type, "0")) {
                    //时间段和时间段序号
                    loadForm(stepListFlex, "wtte_timebucketraw", bucketDtoList);
                } else if (HRStringUtils.equals(type, "1")) {
                    //按值
                    loadForm(stepListFlex, "wtte_attvalueraw", bucketDtoList);
                }
                stepIndex++;
            }

            phaseAnchor.setItems(stepNodes);
            headerNode.add(phaseAnchor);
            phaseIndex++;
        }
    }

    /**
     * Step s gets its parameter panel at position 2(s-1) and its raw-data panel at position 2s-1.
     * Step 3, for example, uses positions 4 and 5, so panels alternate in the order parameters,
     * data, parameters, data.
     */
    private String createFlex(boolean isStep, int phaseIndex, int stepIndex) {
        Container flexPanel = getView().getControl("calparameters" + phaseIndex);
        int index;
        String newFlexKey;
        if (isStep) {
            index = (stepIndex - 1) * 2;
            newFlexKey = "stepflex" + phaseIndex + stepIndex;
        } else {
            index = 2 * stepIndex - 1;
            newFlexKey = "steplistflex" + phaseIndex + stepIndex;
        }
        // Any control with the same key is removed first, so building the form again does not
        // leave a duplicate panel.
        flexPanel.deleteControls(newFlexKey);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(newFlexKey);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return newFlexKey;
    }

    /**
     * Builds one parameter map per bucket, holding the step name, rule version id and rule source.
     * The phase name is added only when the step index is 0.
     */
    private void dealWithBucketDto(String phaseName, int index, String stepName, List<Map<String, Object>> tempList, List<BucketJsonDto> bucketDtoList) {
        for (BucketJsonDto bucketDto : bucketDtoList) {
            Long ruleVId = bucketDto.getParamId();
            String ruleSource = bucketDto.getEntityName();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            if (index == 0) {
                paramMap.put("phasename", phaseName);
            }
            paramMap.put("stepname", stepName);
            paramMap.put("rulevid", ruleVId);
            paramMap.put("rulesource", ruleSource);
            tempList.add(paramMap);
        }
    }


    /**
     * Works in two passes. The first clears every step's bucket list and the second rebuilds each
     * list from currentList.
     */
    private void getCurrentPlanDto(AccountPlanJsonDto accountPlanJsonDto, List<BucketJsonDto> currentList) {
        List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            for (StepJsonDto step : steps) {
                step.setBucketDto(null);
            }
        }

        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            addStepData(currentList, steps);
        }
    }

    /**
     * Matches buckets to steps by comparing step ids with Long.equals. Every step receives a list,
     * which is empty when no selected bucket belongs to it.
     */
    private void addStepData(List<BucketJsonDto> currentList, List<StepJsonDto> steps) {
        for (StepJsonDto step : steps) {
            List<BucketJsonDto> tempList = new ArrayList<>(16);
            Long stepId = step.getStepId();
            for (BucketJsonDto bucket : currentList) {
                Long bucketStepId = bucket.getStepId();
                if (bucketStepId.equals(stepId)) {
                    tempList.add(bucket);
                }
            }
            step.setBucketDto(tempList);
        }
    }


    /**
     * Depth-first walk over parent links. Each id adds the first bucket with that id and then
     * recurses into that bucket's parents. For example, if parentIds is [5], bucket 5 has parents
     * [3, 4] and bucket 3 has parent [1], the result order is 5, 3, 1, 4.
     */
    private void getCurrentList(List<BucketJsonDto> currentList, List<BucketJsonDto> allBucketJsonDto, List<Long> parentIds) {
        for (Long lastId : parentIds) {
            List<BucketJsonDto> collect = allBucketJsonDto.stream().filter(e -> e.getBucketId().equals(lastId)).collect(Collectors.toList());
            BucketJsonDto bucketJsonDto = collect.get(0);
            currentList.add(bucketJsonDto);
            List<Long> parentBucketId = bucketJsonDto.getParentBucketId();
            if (!CollectionUtils.isEmpty(parentBucketId)) {
                getCurrentList(currentList, allBucketJsonDto, parentBucketId);
            }
        }
    }

    private void initAnchor(List<AnchorItems> headerNode) {
        AnchorControl anchorCtl = getView().getControl("anchorcontrolap");
        // Turns on highlighting in the anchor control before the phase and step tree is added.
        anchorCtl.setHighlight(true);
        anchorCtl.addItems(headerNode);
    }


    /**
     * Fills the header from the attendance record. It then adds the day's date attribute and type
     * from the roster, and the company, department and status from the attendance file that the
     * record refers to.
     */
    private void loadPersonInfo(DynamicObject dynamicObject, int totalSteps) {
        IDataModel dataModel = this.getModel();
        DynamicObject personDy = dynamicObject.getDynamicObject("personid");
        getView().getModel().setValue("attperson", personDy);
        String headPic = personDy.getString("headsculpture");
        // An empty head picture falls back to a default image path. Otherwise the stored value is
        // turned into a full URL.
        headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : HRImageUrlUtil.getImageFullUrl(headPic);
        Image image = getView().getControl("personpicture");
        image.setUrl(headPic);

        dataModel.setValue("personname", dynamicObject.get("personid.name"));
        dataModel.setValue("personnumber", dynamicObject.get("personid.number"));
        // 性别
        String sexName = dynamicObject.getString("personid.gender.name");
        dataModel.setValue("sex", sexName);
        // 归属日期
        Date ownDate = dynamicObject.getDate("owndate");
        dataModel.setValue("owndate", dynamicObject.get("owndate"));
        dataModel.setValue("ittemname", dynamicObject.get("attitemid.name"));
        dataModel.setValue("ittemcode", dynamicObject.get("attitemid.number"));
        dataModel.setValue("stepsnum", totalSteps);
        dataModel.setValue("calculatetime", dynamicObject.get("calculatedate"));
        long attPersonId = dynamicObject.getLong("personid.id");
        // The roster lookup is skipped when the record has no person id, which reads as 0.
        if (attPersonId != 0L) {
            LOG.info("CalCulateStepFormPlugin.loadPersonInfo attPersonId={}", attPersonId);
            List<Long> attPersonIdList = Lists.newArrayList(attPersonId);
            // 排班
            DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDy(attPersonIdList, ownDate, ownDate);
            // 获取人员排班信息
            Map<Long, List<DutyShift>> shiftDutyMap = WTCRosterService.getShiftDutyMap(attPersonIdList, ownDate, ownDate, rosterDataArr);
            List<DutyShift> dutyShifts = shiftDutyMap.get(attPersonId);
            if (dutyShifts != null && !dutyShifts.isEmpty()) {
                // Only the first duty shift of the day supplies the date attribute and date type.
                // A missing attribute or type sets the field to null.
                DutyShift dutyShift = dutyShifts.get(0);
                LOG.info("CalCulateStepFormPlugin.loadPersonInfo dutyShift data, fid={}", dutyShift.getId());
                DateAttribute dateAttribute = dutyShift.getDateAttribute();
                dataModel.setValue("dateatt", dateAttribute != null ? dateAttribute.getName() : null);
                DateType dateType = dutyShift.getDateTypeModel();
                dataModel.setValue("datetype", dateType != null ? dateType.getName() : null);
            }

        }


        List<Object> idList = Lists.newArrayListWithExpectedSize(1);
        idList.add(dynamicObject.getLong("attfileid"));
        // The attendance file is queried by the single id stored on the record. If nothing is
        // found, only a log line is written.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, idList);
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            DynamicObject attFileDy = dynamicObjects.get(0);
            // 所属公司
            dataModel.setValue("company", attFileDy.get("org.name"));
            // 所属部门
            dataModel.setValue("depempname", attFileDy.get("affiliateadminorg.name"));
            // 国别地区
            dataModel.setValue("country", attFileDy.getString("dependency.name"));
            // 员工类型
            dataModel.setValue("dependencytype", attFileDy.get("dependencytype.name"));
            // 考勤档案
            dataModel.setValue("number", attFileDy.get("number"));
            // 考勤标签
            DynamicObject attTag = attFileDy.getDynamicObject("atttag");
            dataModel.setValue("atttag", attTag.getString("name"));
            // 考勤状态
            String attendStatus = attTag.getString("attendstatus");
            // Exactly one of the "attnormal" and "attstop" labels is shown. "attnormal" appears
            // only when the tag's status equals the ATT_NORMAL code.
            boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
            getView().setVisible(isNormal, "attnormal");
            getView().setVisible(!isNormal, "attstop");
        } else {
            LOG.info("attfileDy  is null, attfileid = {}", dynamicObject.getLong("attfileid"));
        }

    }


    /**
     * Embeds the sub-form in the container named by targetKey, with this page as its parent. The
     * buckets are passed under "data", the key that AttitemValueRawFromPlugin reads.
     */
    private void loadForm(String targetKey, String formId, List<BucketJsonDto> dataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("data", dataList);
        this.getView().showForm(showParameter);
    }


    /**
     * Same embedding as loadForm, but the parameter maps are passed under "paralist".
     */
    private void loadParmForm(String targetKey, String formId, List<Map<String, Object>> tempList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("paralist", tempList);
        this.getView().showForm(showParameter);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Donothing operation with key "refresh" redraws the whole view. Other operations
        // pass through unchanged.
        if (args.getSource() instanceof Donothing) {
            Donothing operation = (Donothing) args.getSource();
            if (HRStringUtils.equals(operation.getOperateKey(), "refresh")) {
                FormView view = (FormView) this.getView();
                view.updateView();
            }
        }
    }

}
