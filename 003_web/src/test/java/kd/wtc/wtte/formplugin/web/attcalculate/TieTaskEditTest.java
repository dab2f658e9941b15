/*
 * Opens task 4000009001 as a wtte_tietask base form and checks two things: the caption carries the
 * version, and the sub-task entry is ordered by start, which puts 9012 before 9011.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;

/** A calculation task (wtte_tietask) opened through the form host. */
class TieTaskEditTest {

    @BeforeEach
    void start() throws Exception {
        AttCalcTestData.load();
    }

    @Test
    void theCaptionNamesTheVersionAndTheSubTasksGoByStart() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("wtte_tietask");
        parameter.setPkId(4000009001L);
        IFormView view = FormHost.open(parameter);
        // The caption is the view caption followed by "-" and the task's version, V001.
        assertEquals("查看核算任务-V001", view.getFormShowParameter().getCaption());
        // Sub-task 9012 comes first although its id is higher, so the order is not by id.
        assertEquals(List.of(9012L, 9011L), view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getLong("subtask.id")).collect(Collectors.toList()));
    }
}
