// Replacement of the outside module kd.wtc.wtbs: the prompts (tips) configured for forms' fields, and showing them on controls.
package kd.wtc.wtbs.formplugin.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * A prompt is a wtbs_prompt row: entity, field, fieldvalue (the field's value it is for), text
 * (plain), content (rich text) and enable. A form asks for the prompts of some fields of its
 * entities; each control shows the prompt of the field it is keyed to, for the field's value in the
 * form's data.
 */
public final class WTCFormUtils {

    private static final String ENTITY = "wtbs_prompt";

    private WTCFormUtils() {
    }

    /** An empty set of fields for each entity, to fill with the fields whose prompts are wanted. */
    public static Map<String, Set<String>> createControlMap(String[] entityNumbers) {
        Map<String, Set<String>> controlMap = new LinkedHashMap<>();
        for (String entityNumber : entityNumbers) {
            controlMap.put(entityNumber, new LinkedHashSet<>());
        }
        return controlMap;
    }

    /**
     * The prompt of each control: for each entity (controlMap), each control whose field (keyMap:
     * entity -> control -> field) is asked for, the prompt of that field for its value in the
     * entity's data (dataMap); rich text or plain; onlyEnabled: only prompts switched on.
     */
    public static Map<String, String> getPromptMap(IFormView view, Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataMap,
            Map<String, Map<String, String>> keyMap, Boolean richText, Boolean onlyEnabled) {
        Map<String, String> prompts = new HashMap<>();
        controlMap.forEach((entityNumber, fields) -> {
            DynamicObject data = dataMap.get(entityNumber);
            Map<String, String> controls = keyMap.getOrDefault(entityNumber, new HashMap<>());
            controls.forEach((controlKey, field) -> {
                if (data == null || !fields.contains(field)) {
                    return;
                }
                QFilter[] filters = {new QFilter("entity", "=", entityNumber), new QFilter("field", "=", field),
                        new QFilter("fieldvalue", "=", data.getString(field))};
                List<DynamicObject> rows = Store.load(ENTITY, filters);
                rows.removeIf(row -> Boolean.TRUE.equals(onlyEnabled) && !row.getBoolean("enable"));
                if (!rows.isEmpty()) {
                    prompts.put(controlKey, rows.get(0).getString(Boolean.TRUE.equals(richText) ? "content" : "text"));
                }
            });
        });
        return prompts;
    }

    /** Shows each prompt as the tip of the control of its key. */
    public static void setTips(IFormView view, Map<String, String> promptMap) {
        promptMap.forEach((controlKey, prompt) -> {
            Map<String, Object> metadata = new HashMap<>();
            metadata.put("key", controlKey);
            metadata.put("tips", prompt);
            view.updateControlMetadata(controlKey, metadata);
        });
    }
}
