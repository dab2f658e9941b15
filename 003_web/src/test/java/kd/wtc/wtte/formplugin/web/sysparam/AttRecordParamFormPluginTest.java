/*
 * Opens the attendance record parameter form and checks its behaviour in order: one checkbox per
 * bill type in billcontentflex, each tick change written into the actualdata JSON, turning
 * needfreeze off refused while frozen records exist, and saved values reloading on a fresh open.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** The attendance record parameters: a checkbox per enabled bill type, and the freeze switch. */
class AttRecordParamFormPluginTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/accountinfo-oper-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void billTypeTicksAreStoredAndFreezingStaysOnWhileDataIsFrozen() {
        FormView view = (FormView) FormHost.open("wtte_attrecordparam");
        List<String> boxes = ((Container) view.getControl("billcontentflex")).getItems().stream().map(Control::getKey)
                .collect(Collectors.toList());
        // There are three boxes, each keyed billtype_ plus a type number; 1030 has no stored
        // value, so it reads null rather than false.
        assertEquals(List.of("billtype_1020", "billtype_1030", "billtype_1050"), boxes);
        assertEquals(Boolean.TRUE, view.getModel().getValue("billtype_1020"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("billtype_1050"));
        assertNull(view.getModel().getValue("billtype_1030"));

        view.getModel().setValue("billtype_1030", true);
        view.getModel().setValue("billtype_1050", false);
        // After each tick change, actualdata holds every box's value, including the ones set to
        // false; comparing parsed JSON ignores key order and spacing.
        assertEquals(JSON.parseObject("{\"billtype_1020\": true, \"billtype_1030\": true, \"billtype_1050\": false}"),
                JSON.parseObject((String) view.getModel().getValue("actualdata")));

        view.getModel().setValue("needfreeze", true);
        // Switching needfreeze off puts it back to true and raises a message box whose first link
        // is 查看考勤记录.
        view.getModel().setValue("needfreeze", false);
        assertEquals(Boolean.TRUE, view.getModel().getValue("needfreeze"));
        FormView.MessageBox box = view.getMessageBoxes().get(0);
        assertEquals("当前存在“已冻结”状态的考勤记录，请先更新全部考勤记录的状态为“未冻结”，再修改本参数。#{0}", box.getMessage());
        assertEquals("查看考勤记录", box.getLinks().get(0).getText());
        // Answering the box with CUSTOM opens the record summary report as a ReportShowParameter.
        FormHost.of(view).answer(box, MessageBoxResult.CUSTOM);
        assertEquals("wtte_recordsumreport", view.getShownForms().get(0).getFormId());
        assertTrue(view.getShownForms().get(0) instanceof kd.bos.report.ReportShowParameter);

        // Saved, the parameters come back when the form is opened again.
        FormHost.of(view).invokeOperation("save");
        FormView again = (FormView) FormHost.open("wtte_attrecordparam");
        // After saving and reopening, the three ticks come back as they were left, and needfreeze
        // stays true.
        assertEquals(List.of(true, true, false, true), List.of(again.getModel().getValue("billtype_1020"), again.getModel().getValue("billtype_1030"),
                again.getModel().getValue("billtype_1050"), again.getModel().getValue("needfreeze")));
    }
}
