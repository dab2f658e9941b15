/*
 * Exercises the calculation-step views. These are the steps page, opened through AttRecordService
 * or directly with custom parameters; the phase form and its rule panels; the bucket and value
 * forms, fed buckets deserialized from the stored plan JSON; the time-evaluation result list; and
 * the rule item list. Helpers openSteps, openWith, buckets and ruleItems build the parameters each
 * form reads, and the tests inspect child forms in the order getShownForms records them.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.vo.jsondto.AccountPlanJsonDto;
import kd.wtc.wtte.common.vo.jsondto.BucketJsonDto;

/** Viewing how a value was calculated: the steps page, its phase, bucket and value forms, and the result lists. */
class ViewCalStepsTest {

    /**
     * B is above Integer.MAX_VALUE (2_147_483_647), so every id B + n needs a long.
     */
    static final long B = 3_000_000_000L;

    @BeforeEach
    void start() throws Exception {
        Store.reset("/viewcalsteps-data.json");
        // The context ids are offsets of B as well, like every id in the store data.
        RequestContext.set(B + 5, B + 21);
    }

    /** The steps page opened from a form with AttRecordService's parameters. */
    static FormView openSteps(String version, String parentFormId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_viewcalculatestep");
        parameter.setParentFormId(parentFormId);
        // parentIds is passed as a list of string ids, while personid and attitemid are longs;
        // versionid picks the stored plan, and V2 has none.
        parameter.setCustomParams(Map.of("parentIds", List.of(String.valueOf(B + 201)), "personid", B + 61,
                "attitemid", B + 302, "owndate", "2026-05-04", "versionid", version));
        return (FormView) FormHost.open(parameter);
    }

    static String captions(List<AnchorItems> items) {
        // Each item's caption is followed by its children's captions in brackets, and items
        // without children add nothing; for example, "[阶段1: Collect[1.1 Punch pairs], ...]".
        return items.stream().map(i -> i.getCaption() + (i.getItems() == null || i.getItems().isEmpty() ? ""
                : captions(i.getItems()))).collect(Collectors.joining(", ", "[", "]"));
    }

    @Test
    void stepsPageShowsTheRecordHeaderAndOnePanelPerPhaseWithItsStepForms() {
        // The detail records report opens the page from a record's "calculation steps" link.
        ReportShowParameter report = new ReportShowParameter();
        report.setFormId("wtte_recordreport");
        FormView records = (FormView) FormHost.open(report);
        // The record is cached on the report view before the showcalculate call, and that call
        // opens the steps page as the report's first shown form.
        AttRecordService.cacheCurrentData(records, Store.find("wtdtd_attrecord", B + 1101));
        AttRecordService.genShowPageByOpareteColumn("showcalculate", records, new HRBaseServiceHelper("wtdtd_attrecord"));
        FormView view = (FormView) records.getView(records.getShownForms().get(0).getPageId());
        assertEquals("wtte_viewcalculatestep", view.getFormShowParameter().getFormId());
        assertEquals("核算步骤-Zhang San", view.getFormShowParameter().getCaption());
        assertEquals("Zhang San", view.getModel().getValue("personname"));
        assertEquals("Female", view.getModel().getValue("sex"));
        assertEquals("Overtime", view.getModel().getValue("ittemname"));
        assertTrue(Values.same(Values.toDate("2026-05-05 02:00:00"), view.getModel().getValue("calculatetime")));
        assertEquals(2, view.getModel().getValue("stepsnum"));
        assertEquals("工作日", view.getModel().getValue("dateatt"));
        assertEquals("Weekday", view.getModel().getValue("datetype"));
        assertEquals("Head Office", view.getModel().getValue("company"));
        assertEquals("China", view.getModel().getValue("country"));
        assertEquals("Attending", view.getModel().getValue("atttag"));
        assertTrue(view.isVisible("attnormal"));
        assertFalse(view.isVisible("attstop"));
        assertEquals("/images/head/p001.png", ((Image) view.getControl("personpicture")).getUrl());

        // Only the phases the item's buckets reach: the unused phase and the late-count step are left out.
        assertEquals("[阶段1: Collect[1.1 Punch pairs], 阶段2: Value[2.1 Overtime value]]",
                captions(((AnchorControl) view.getControl("anchorcontrolap")).getItems()));
        assertTrue(view.isVisible("calparameters1"));
        assertTrue(view.isVisible("calparameters2"));
        assertFalse(view.isVisible("calparameters3"));
        assertEquals(List.of("stepflex11", "steplistflex11"), ((Container) view.getControl("calparameters1")).getItems()
                .stream().map(Control::getKey).collect(Collectors.toList()));
        // Each visible phase panel gets two child forms: the phase form goes into stepflexNM, and
        // the bucket or value form goes into steplistflexNM, where N is the phase and M is the
        // step.
        assertEquals(List.of("wtte_phasewithstep@stepflex11", "wtte_timebucketraw@steplistflex11",
                        "wtte_phasewithstep@stepflex21", "wtte_attvalueraw@steplistflex21"),
                view.getShownForms().stream().map(p -> p.getFormId() + "@" + p.getOpenStyle().getTargetKey())
                        .collect(Collectors.toList()));
        FormView buckets = (FormView) view.getView(view.getShownForms().get(1).getPageId());
        // The bucket form of step 1.1 holds three rows.
        assertEquals(3, buckets.getModel().getEntryEntity("entryentity").size());

        FormHost.of(view).invokeOperation("refresh");
        // refresh causes exactly one view update.
        assertEquals(1, ((kd.bos.mvc.form.FormView) view).getViewUpdates());

        // Opened from elsewhere, the header comes from the record's history.
        assertTrue(Values.same(Values.toDate("2026-05-04 22:00:00"),
                openSteps("V1", "wtte_attrecordlist").getModel().getValue("calculatetime")));

        // No stored plan for the version: every phase panel stays hidden and nothing is loaded.
        FormView none = openSteps("V2", "wtte_recordreport");
        assertFalse(none.isVisible("calparameters1"));
        assertTrue(none.getShownForms().isEmpty());
        assertEquals(null, none.getModel().getValue("personname"));
    }

    /** The buckets of a step of the stored plan, as the steps page passes them ("data"). */
    static List<BucketJsonDto> buckets(int phase, int step) {
        // Reads the plan JSON stored on wtte_datajson record B + 1001; phase and step are
        // zero-based list indexes, and an index out of range throws.
        String json = Store.find("wtte_datajson", B + 1001).getString("datajson");
        AccountPlanJsonDto plan = SerializationUtils.fromJsonString(json, AccountPlanJsonDto.class);
        return plan.getPhaseList().get(phase).getSteps().get(step).getBucketDto();
    }

    static FormView openWith(String formId, String key, Object value) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam(key, value);
        return (FormView) FormHost.open(parameter);
    }

    @Test
    void phaseFormShowsThePhaseStepAndRulesAndOpensARuleBill() {
        // Rule panels follow list order, so panel 1 is the attendance rule and panel 2 the
        // overtime rule; the phase name comes from the first map only, and panel 3 stays hidden
        // because the list has two entries.
        Map<String, Object> first = new HashMap<>(Map.of("phasename", "阶段1: Collect", "stepname", "1.1 Punch pairs",
                "rulevid", B + 801, "rulesource", "wtp_attrule"));
        Map<String, Object> second = Map.of("stepname", "1.1 Punch pairs", "rulevid", B + 811, "rulesource", "wtp_otrule");
        FormView view = openWith("wtte_phasewithstep", "paralist", List.of(first, second));
        assertTrue(view.isVisible("phaseflex"));
        assertEquals("阶段1: Collect", view.getModel().getValue("phase"));
        assertEquals("1.1 Punch pairs", view.getModel().getValue("step"));
        assertEquals("考勤规则", view.getModel().getValue("totalrulename1"));
        assertEquals("Standard rule", ((Label) view.getControl("rulename1")).getText());
        assertEquals("2026-04-01 08:30:00", view.getModel().getValue("flmedt1"));
        assertEquals("加班规则", view.getModel().getValue("totalrulename2"));
        assertEquals("Overtime rule", ((Label) view.getControl("rulename2")).getText());
        assertEquals("2026-04-03 11:15:00", view.getModel().getValue("flmedt2"));
        assertTrue(view.isVisible("flexpanelap1"));
        assertTrue(view.isVisible("flexpanelap2"));
        assertFalse(view.isVisible("flexpanelap3"));

        // Clicking rulename2 opens that entry's rulesource form for its rulevid, in VIEW.
        FormHost.of(view).click("rulename2");
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtp_otrule", bill.getFormId());
        assertEquals(B + 811, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
    }

    @Test
    void bucketFormListsDatedBucketsFirstWithItemNamesAndOpensTheShift() {
        // The context's first id is switched before opening, and the column layout checked below
        // is read under that context.
        RequestContext.set(B + 6, B + 21);
        FormView view = openWith("wtte_timebucketraw", "data", buckets(0, 0));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        // Rows come ordered by shifttimebucketseq: 1, 2, 3.
        assertEquals(List.of(1L, 2L, 3L), rows.stream().map(r -> r.getLong("shifttimebucketseq")).collect(Collectors.toList()));
        assertTrue(Values.same(Values.toDate("2026-05-04 09:00:00"), rows.get(0).getDate("startdate")));
        // The item text gives code, name, duration as unpadded h:m:s and days, ending with "；\n".
        assertEquals("编码：WK,项目名称：Work hours,时长：3:0:0,天数：0.375；\n", rows.get(0).getString("atttiem"));
        // List-valued columns write each value followed by a comma, including the last.
        assertEquals("normal,", rows.get(1).getString("attendancestatus"));
        assertEquals("work,afternoon,", rows.get(1).getString("timebucketlabellist"));
        assertEquals("Day shift", rows.get(2).getString("shiftid.name"));

        // The user has no column layout yet: the first nine columns show, the others are hidden.
        List<GridConfigurationRow> columns = new GridConfigDAO().getGridConfig("wtte_timebucketraw", "entryentity");
        // Of the 17 columns, 8 are hidden, which leaves 9 showing.
        assertEquals(17, columns.size());
        assertEquals(List.of("datetype", "dateattribute", "punchcardtag", "attendancebilltag", "attendancestatus", "shifttimeprop",
                        "timebucketlabellist", "absencebillstate"),
                columns.stream().filter(GridConfigurationRow::isHide).map(GridConfigurationRow::getFieldKey).collect(Collectors.toList()));

        // The shift link on row index 2 opens shift B + 701 in VIEW.
        FormHost.of(view).hyperLinkClick("entryentity", "shiftid", 2);
        BillShowParameter shift = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtbd_shift", shift.getFormId());
        assertEquals(B + 701, shift.getPkId());
        assertEquals(OperationStatus.VIEW, shift.getStatus());
    }

    @Test
    void valueFormShowsEachBucketsItemAsACountOrADurationWithDays() {
        // The buckets of steps 0 and 1 of phase index 1 are combined, giving one row per item.
        List<BucketJsonDto> buckets = new ArrayList<>(buckets(1, 0));
        buckets.addAll(buckets(1, 1));
        FormView view = openWith("wtte_attvalueraw", "data", buckets);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals("Overtime", rows.get(0).getString("atttiem.name"));
        // A duration is shown signed with two-digit fields, with days on a second line; a count
        // item shows only 次数.
        assertEquals("时长:-01:02:05\n天数:0.5", rows.get(0).getString("value"));
        assertEquals("Late", rows.get(1).getString("atttiem.name"));
        assertEquals("次数:2", rows.get(1).getString("value"));
    }

    @Test
    void resultListShowsOnlyThePassedRowsWithItemNamesAndOpensTheShift() {
        // The form shows its result list in advconchildpanelap, restricted to the two ids passed
        // in resultlist.
        FormView form = openWith("wtte_timeevaluation", "resultlist", List.of(Map.of("id", B + 1401), Map.of("id", B + 1402)));
        ListShowParameter shown = (ListShowParameter) form.getShownForms().get(0);
        assertEquals("advconchildpanelap", shown.getOpenStyle().getTargetKey());
        FormView list = (FormView) form.getView(shown.getPageId());
        DynamicObjectCollection rows = FormHost.of(list).getListRows();
        // orginattitemcode joins source item names with commas, and is empty for a row that has
        // none.
        assertEquals(List.of("Work hours,Overtime", ""), rows.stream().map(r -> r.getString("orginattitemcode")).collect(Collectors.toList()));
        assertEquals(List.of("Late", "XX"), rows.stream().map(r -> r.getString("calattitemcode")).collect(Collectors.toList()));

        // The shift link opens the shift bill, and it is the list's only shown form.
        FormHost.of(list).listHyperLinkClick("acid_shiftid_name", 1);
        BillShowParameter shift = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("wtbd_shift", shift.getFormId());
        assertEquals(B + 701, shift.getPkId());
        assertEquals(1, list.getShownForms().size());
    }

    static FormView ruleItems(List<Long> ids) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_ruleattitemtb");
        // With null ids no custom parameter is set, and the list then shows all three rows.
        if (ids != null) {
            parameter.setCustomParam("ids", ids);
        }
        return (FormView) FormHost.open(parameter);
    }

    @Test
    void ruleItemListShowsOnlyThePassedIdsOrAllAndOpensTheShift() {
        FormView view = ruleItems(List.of(B + 1501, B + 1503));
        // Only the passed ids are listed, in the order 1501 then 1503.
        assertEquals(List.of(B + 1501, B + 1503), FormHost.of(view).getListRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        assertEquals(3, FormHost.of(ruleItems(null)).getListRows().size());

        FormHost.of(view).listHyperLinkClick("shiftid_name", 1);
        BillShowParameter shift = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtbd_shift", shift.getFormId());
        assertEquals(B + 701, shift.getPkId());
        assertEquals(1, view.getShownForms().size());
    }
}
