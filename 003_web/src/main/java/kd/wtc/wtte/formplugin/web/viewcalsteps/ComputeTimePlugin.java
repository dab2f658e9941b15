/*
 * After binding, collects the "id" of every element in the "resultlist" parameter. It then shows
 * the wtte_timeevaluationlist list form over wtte_computetime rows inside the advconchildpanelap
 * container. The collected ids are passed as the "list" custom parameter, which the list plugin
 * turns into its id filter.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtte.business.viewcalsteps.ViewCalStepsUtils;

/**
 * <p>
 * 计核结果
 * <p>
 */
public class ComputeTimePlugin extends AbstractFormPlugin {


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);

        JSONArray jsonArray = this.getView().getFormShowParameter().getCustomParam("resultlist");

        // Each JSON element is converted to a map and only its "id" is kept, in input order. The
        // capacity is sized to the input.
        List list = new ArrayList(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Map<String, Object> resultmap = ViewCalStepsUtils.JsonToMap(jsonObject);
            list.add(resultmap.get("id"));
        }
        IFormView view = this.getView();

        ListShowParameter listShowParameter = new ListShowParameter();
        //分流类型，这里选择为InContainer还用面板上显示
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //设置容器ID
        listShowParameter.getOpenStyle().setTargetKey("advconchildpanelap");
        // The bill form id picks the entity whose rows are listed, and the form id picks the list
        // layout.
        listShowParameter.setBillFormId("wtte_computetime");
        listShowParameter.setFormId("wtte_timeevaluationlist");
        listShowParameter.setCustomParam("list", list);
        view.showForm(listShowParameter);
    }
}
