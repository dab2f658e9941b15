/*
 * Serves exception records in two ways: it picks the action numbers allowed for a record from a
 * configuration entry, and it opens the attendance file detail form when the person name field is
 * clicked. getRecordOperations indexes each entry row's actions under both the row's attendance
 * item ids and its exception attribute ids, then prefers an item match over an attribute match.
 * showAttfile resolves the person's attendance file valid on the record date and shows its detail
 * form in the given view.
 */
package kd.wtc.wtte.business.ex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 例外记录服务
 */
public class ExRecordService {

    private ExRecordService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据考勤项目id 获取可操作的动作
     */
    public static List<String> getRecordOperations(DynamicObjectCollection entry, Long itemId, Long attributeId) {
        List<String> operations = new ArrayList<>(4);
        Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(8);
        Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(8);
        for (DynamicObject dynamicObject : entry) {
            DynamicObjectCollection attItems = dynamicObject.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                // When several rows list the same item id, the later row's actions overwrite the
                // earlier ones, so the last row wins. The same holds for attribute ids below.
                attItemMap.put(attItem.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = dynamicObject.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
        }

        DynamicObjectCollection actionsOfAttItem = attItemMap.get(itemId);
        DynamicObjectCollection actionsOfAttribute = attributeMap.get(attributeId);
        // 如果配置了某个考勤项考勤属性对应的动作
        if (itemId > 0L && actionsOfAttItem != null) {

            // Returns the action numbers in alphabetical order. For example, actions numbered B
            // and A give [A, B].
            return actionsOfAttItem.stream().map(dyn -> dyn.getDynamicObject("fbasedataid")).map(dyn -> dyn.getString("number")).sorted().collect(Collectors.toList());
        } else if (attributeId > 0L && actionsOfAttribute != null) {
            return actionsOfAttribute.stream().map(dyn -> dyn.getDynamicObject("fbasedataid")).map(dyn -> dyn.getString("number")).sorted().collect(Collectors.toList());
        }

        // No matching configuration, or a non-positive id, yields an empty list rather than null.
        return operations;
    }


    public static void showAttfile(IFormPlugin plugin, String fieldName, DynamicObject exRecord, IFormView view) {
        // Only a click on the person name field opens a form; any other field name does nothing.
        if (StringUtils.equals(fieldName, "personid_name")) {
            Long personId = exRecord.getLong("personid.id");
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
            attFileQueryParam.setQueryDate(exRecord.getDate("recorddate"));
            attFileQueryParam.setAttPersonId(personId);
            // Looks up this person's attendance file version valid on the record date and takes
            // its primary key for the detail form.
            Long attFileId = (Long) AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam).getPkValue();
            FormShowParameter fileDetailForm = WTCAttFileService.getFileDetailForm(attFileId, plugin, "");
            view.showForm(fileDetailForm);
        }
    }
}
