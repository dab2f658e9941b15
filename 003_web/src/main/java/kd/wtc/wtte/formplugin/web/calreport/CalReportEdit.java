/*
 * Form plugin for a calculation-report record that feeds a custom control named customrolap. After
 * data binding it sends the record's JSON stage text, but only when the public showstacktrace
 * parameter is true. On a click from that control it sends back a label looked up by the id the
 * control passed. Both paths go through setCustomData, which wraps the event name and payload in
 * the map the control receives.
 */
package kd.wtc.wtte.formplugin.web.calreport;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtte.business.calreport.CalReportService;

/**
 * 考勤计算明细控制
 *
 */
public class CalReportEdit extends HRDataBaseEdit {

    /**
     * 表单初始化，参数 showstacktrace 开启时把 jsontext_tag 显示出来
     *
     * @param eventObject
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Object showStackTrace = SystemParamQueryUtil.getPublicParameter("showstacktrace");
        // The parameter's string form must equal "true" exactly, so any other value leaves the
        // control empty.
        if (null != showStackTrace && Boolean.TRUE.toString().equals(showStackTrace.toString())) {
            String jsonText = getModel().getDataEntity().getString("jsontext_tag");
            setCustomData("init", jsonText);
        }
    }

    private void setCustomData(String eventName, Object args) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("event", eventName);
        data.put("args", args);
        data.put("width", "60%");
        data.put("height", "60%");
        // The current time changes on every call, so each payload differs from the one before.
        data.put("data", System.currentTimeMillis());
        CustomControl customControl = this.getView().getControl("customrolap");
        customControl.setData(data);
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        if ("click".equals(args.getEventName()) && "customrolap".equals(args.getKey())) {
            // The click's event args are parsed as a long, so a non-numeric value throws
            // NumberFormatException.
            this.setCustomData("getMessage", CalReportService.queryLabelOne(Long.valueOf(args.getEventArgs())));
        }
    }
}
