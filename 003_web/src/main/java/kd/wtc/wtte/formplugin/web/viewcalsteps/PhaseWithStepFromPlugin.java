/*
 * Shows a calculation phase, a step name and up to three rule templates passed in "paralist",
 * where each rule name is a clickable label that opens its rule bill. beforeBindData first hides
 * the phase panel and all three rule panels. For each element it then sets phase and step and
 * calls setRuleInfo, which queries the rule, fills slot i+1 and reveals that panel. The rule
 * source and VID are kept in model fields rulesourceN and rulevidN, which click reads back later.
 * Those fields are the only link between binding and clicking.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.viewcalsteps.ViewCalStepsHelper;
import kd.wtc.wtte.business.viewcalsteps.ViewCalStepsUtils;

/**
 * <p>
 * 阶段步骤编辑页面插件
 *
 */
public class PhaseWithStepFromPlugin extends AbstractListPlugin {
    /**
     * 模板名称栏位
     */
    private static final String KEY_RULENAME = "rulename";

    /**
     * 阶段面板
     */
    private static final String FLEX_PHASEFLEX = "phaseflex";

    /**
     * 单据头规则面板栏位
     */
    private static final String FLEX_FLEXPANELAP = "flexpanelap";

    /**
     * 模板单据VID栏位
     */
    private static final String KEY_RULEVID = "rulevid";

    /**
     * 模板单据FormId栏位
     */
    private static final String KEY_RULESOURCE = "rulesource";

    @Override
    public void registerListener(EventObject eventObject) {
        // Labels rulename1 to rulename3 must exist on the form, because each gets this plugin as
        // click listener.
        super.registerListener(eventObject);

        // 规则模板 监听
        for (int i = 1; i <= 3; i++) {
            Label label = this.getView().getControl(KEY_RULENAME + i);
            label.addClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // 面板处理
        this.getView().setVisible(Boolean.FALSE, FLEX_PHASEFLEX);
        // Every rule panel starts hidden, and only slots whose rule is found are shown again
        // later.
        for (int i = 1; i <= 3; i++) {
            this.getView().setVisible(Boolean.FALSE, FLEX_FLEXPANELAP + i);
        }

        JSONArray jsonArray = this.getView().getFormShowParameter().getCustomParam("paralist");

        // Element i fills rule slot i+1.
        for (int i = 0; i < jsonArray.size(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject != null) {
                Map<String, Object> resultMap = ViewCalStepsUtils.JsonToMap(jsonObject);
                IDataModel dataModel = this.getModel();

                // 不为空,自然是需要显示的
                Object phaseName = resultMap.get("phasename");
                // The phase panel is shown only for a non-empty phase name and is never hidden
                // again in the loop. Later elements overwrite "phase" and "step", so the last
                // element's step name wins.
                if (phaseName != null && HRStringUtils.isNotEmpty(phaseName.toString())) {
                    this.getView().setVisible(Boolean.TRUE, FLEX_PHASEFLEX);
                    dataModel.setValue("phase", phaseName);
                }

                String stepName = (String) resultMap.get("stepname");

                // 设置步骤名称
                dataModel.setValue("step", stepName);

                setRuleInfo(i, resultMap, dataModel);
            }
        }
    }

    /**
     * 获取规则根据ID重新设置数据
     *
     * @param i         参数序号，从0开始
     * @param resultMap 包含规则VID和规则来源的参数
     * @param dataModel 数据模型
     */
    private void setRuleInfo(int i, Map<String, Object> resultMap, IDataModel dataModel) {

        DynamicObject dynamicObject = null;

        String modifyTime = "";

        String ruleSource = "";

        // Converts the zero-based index to the 1-based field suffix. For example, i = 0 writes
        // totalrulename1, rulename1, flmedt1 and flexpanelap1.
        int num = i + 1;

        // Without a rule VID nothing is written for this slot. Parsing via String.valueOf accepts
        // both a numeric and a string JSON value, e.g. "123" → 123L.
        if (!Objects.isNull(resultMap.get(KEY_RULEVID))) {
            long ruleVId = Long.parseLong(String.valueOf(resultMap.get(KEY_RULEVID)));

            ruleSource = resultMap.get(KEY_RULESOURCE).toString();

            // 根据规则VID和元数据查询
            dynamicObject = ViewCalStepsHelper.queryRuleInfo(ruleSource, ruleVId);

            // When no rule is found, the panel stays hidden and no names or times are set.
            if (dynamicObject != null) {
                //获取模板类型名称
                MainEntityType entryType = MetadataServiceHelper.getDataEntityType(ruleSource);

                Date modifyTimeDate = dynamicObject.getDate("modifytime");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // The formatted 24-hour date-time text goes to flmedtN, and the rule entity's
                // localized display name goes to totalrulenameN as the template type.
                modifyTime = sdf.format(modifyTimeDate);

                // 设置规则模板类型
                dataModel.setValue("totalrulename" + num, entryType.getDisplayName().getLocaleValue());

                // 设置规则模板名称
                Label label = this.getView().getControl(KEY_RULENAME + num);
                // The rule name is written to the label control itself, not to the data model.
                label.setText(dynamicObject.getString("name"));

                // 设置规则模板修改时间
                dataModel.setValue("flmedt" + num, modifyTime);

                // 将对应的规则面板展示出来
                this.getView().setVisible(Boolean.TRUE, FLEX_FLEXPANELAP + num);

            }

            // Stored even when the rule was not found, because click reads these two fields to
            // open the bill.
            dataModel.setValue("rulesource" + num, ruleSource);
            dataModel.setValue("rulevid" + num, ruleVId);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();

        // The index of the clicked label selects which stored source/VID pair to use, and only the
        // first match is handled.
        for (int i = 1; i <= 3; i++) {
            if (StringUtils.equals(KEY_RULENAME + i, source.getKey())) {
                DynamicObject dynamicObject = this.getModel().getDataEntity();
                String ruleSource = (String) dynamicObject.get(KEY_RULESOURCE + i);
                // These values were written by setRuleInfo; the VID field must hold a Long for
                // this cast.
                Long ruleVId = (Long) dynamicObject.get(KEY_RULEVID + i);
                // 打开规则单据
                BillShowParameter billShowParameter = new BillShowParameter();
                // The rule's entity form id is the bill form and its VID is the primary key, so
                // the bill opens read-only in a new main tab.
                billShowParameter.setFormId(ruleSource);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setPkId(ruleVId);
                this.getView().showForm(billShowParameter);
                break;
            }
        }
    }
}
