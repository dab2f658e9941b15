/*
 * Fills the attendance-period tips form before binding by building prompt texts from the
 * wtte_attperiodheadtips entity through WTCFormUtils, applying them as control tips and putting
 * the headtips text into the rich-text header. getPromptMap builds a temporary data object whose
 * operatetype and attperiodtype both take the caller's operatetype parameter, so the resulting
 * prompts depend on that value.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

public class AttPeriodTipsPlugin extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject obj) {
		//抬头，超链接类型
		super.beforeBindData(obj);
		// The map from this plain-text call for attperiodtype is not kept; only the rich-text map
		// from the next call is used for tips and the header.
		getPromptMap(Collections.singletonList("attperiodtype"), Boolean.FALSE);
		Map<String, String> promptMap = getPromptMap(Collections.singletonList("operatetype"), Boolean.TRUE);
		WTCFormUtils.setTips(getView(),promptMap);
		//头部提示
		Control editor = getControl("headtips");
		// The header text is set only when headtips is a RichTextEditor; otherwise the header
		// stays as it is.
		if(editor instanceof RichTextEditor){
			((RichTextEditor) editor).setText(promptMap.get("headtips"));
		}
	}

	private Map<String, String> getPromptMap(List<String> controlKeys, Boolean richText) {
		IFormView view = this.getView();
		Map<String, Set<String>> controlMap = WTCFormUtils.createControlMap(new String[]{"wtte_attperiodheadtips"});
		// The requested control keys are added to the set created for the entity key, so each call
		// names its own fields.
		controlMap.get("wtte_attperiodheadtips").addAll(controlKeys);
		String operateType = (String) view.getFormShowParameter().getCustomParam("operatetype");
		DynamicObject headTipsData = new DynamicObject(EntityMetadataCache.getDataEntityType("wtte_attperiodheadtips"));
		headTipsData.set("operatetype", operateType);
		headTipsData.set("attperiodtype", operateType);
		Map<String, DynamicObject> dataMap = ImmutableMap
				.of("wtte_attperiodheadtips", headTipsData);
		Map<String, Map<String, String>> keyMap = ImmutableMap
				.of("wtte_attperiodheadtips", ImmutableMap
						.of("headtips", "operatetype", "attperiod", "attperiodtype"));
		return WTCFormUtils.getPromptMap(view, controlMap, dataMap, keyMap, richText, Boolean.TRUE);
	}
}
