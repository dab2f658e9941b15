/*
 * Opens the wtte_noncalperson list filtered to first dates up to 2026-11-30 and checks who is
 * listed: P002 and P003. It then starts a calculation from a selected row. The calculate button
 * gives a tip when nothing is selected. With a row selected, it opens wtte_attcalculate with that
 * person already in the people list.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.host.FormHost;
import kd.bos.host.Values;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** The list of people not calculated up to a date (NonCalPersonList) through the form host. */
class NonCalPersonListTest {

    @BeforeEach
    void start() throws Exception {
        AttCalcTestData.load();
    }

    @Test
    void filesNotAccountedUpToTheDateAreCalculatedFromTheList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_noncalperson");
        // The filter is set on the list parameter before opening, so only files with firstbsed on
        // or before the date come back.
        parameter.getListFilterParameter().setQFilters(List.of(new QFilter("firstbsed", "<=", Values.toDate("2026-11-30"))));
        FormView view = (FormView) FormHost.open(parameter);
        FormHost host = FormHost.of(view);
        assertEquals(List.of("P002", "P003"), host.getListRows().stream().map(row -> row.getString("attperson.number"))
                .collect(Collectors.toList()));

        host.itemClick("toolbarap", "calculate");
        // Unlike the calculation log, this list reports an empty selection as a tip, not as an
        // error.
        assertEquals(List.of("未选择核算人员。"), view.getTipNotifications());
        host.selectRows(3000000202L);
        host.itemClick("toolbarap", "calculate");
        FormView calculation = AttCalcTestData.shown(view, "wtte_attcalculate");
        // File 3000000202 shows up as F002 in the people list embedded in the calculation the list
        // opened.
        assertEquals(List.of("F002"), FormHost.of(AttCalcTestData.shown(calculation, "wtte_attfilebasequerylist")).getListRows()
                .stream().map(row -> row.getString("number")).collect(Collectors.toList()));
    }
}
