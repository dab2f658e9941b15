/*
 * Validates display schemes on save, one entity at a time. A scheme whose type has a display entry
 * must list at least one display field and one sort field. Its display names must be unique and
 * must not equal any field name. Each failed rule adds its own error message, so one scheme can
 * collect up to three.
 */
package kd.wtc.wtte.opplugin.web.fieldscheme;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @ClassName: DisplaySchemeValidator
 * @Description: 显示方案校验
 **/
public class DisplaySchemeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            checkSave(dataEntity);
        }
    }

    private void checkSave(ExtendedDataEntity dataEntity) {
        DataEntityPropertyCollection properties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
        IDataEntityProperty iDataEntityProperty = properties.get("displayentryentity");
        // Entity types without a display entry skip every check, including the sort-field one.
        if (iDataEntityProperty == null) {
            return;
        }
        DynamicObjectCollection displayColl = dataEntity.getDataEntity().getDynamicObjectCollection("displayentryentity");
        DynamicObjectCollection sortColl = dataEntity.getDataEntity().getDynamicObjectCollection("sortentryentity");
        if (displayColl.size() == 0) {
            String errMsg = ResManager.loadKDString("显示字段为空，请输入后再保存。", "DisplaySchemeValidator_0", "wtc-wtte-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, errMsg);
        }
        if (sortColl.size() == 0) {
            String errMsg = ResManager.loadKDString("排序字段为空，请输入后再保存。", "DisplaySchemeValidator_1", "wtc-wtte-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, errMsg);
        }
        // Runs even when the display entry is empty; an empty collection yields no names and so
        // reports no duplicate.
        if (checkRepeat(displayColl)) {
            String errMsg = ResManager.loadKDString("“字段名称”或“显示名称”存在重复，请调整重复字段的“显示名称”。", "DisplaySchemeValidator_2", "wtc-wtte-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, errMsg);
        }

    }

    /**
     * 校验：名称输入保存时不能与bos字段名称重复
     */
    private boolean checkRepeat(DynamicObjectCollection dynamicObjects) {
        // Both lists drop rows whose name is empty and compare trimmed values. Example: field
        // names a, b with display names c, a give true because a is a field name; display names c,
        // c give true because the set shrinks to one element while the list has two.
        boolean flag = false;
        List<String> fieldNameList = dynamicObjects.stream().filter(
                dynamic -> HRStringUtils.isNotEmpty(dynamic.getString("fieldname"))).map(dynamic -> dynamic.getString("fieldname").trim()).collect(Collectors.toList());
        List<String> displayNameList = dynamicObjects.stream().filter(
                dynamic -> HRStringUtils.isNotEmpty(dynamic.getString("displayname"))).map(dynamic -> dynamic.getString("displayname").trim()).collect(
                Collectors.toList());
        for (String display : displayNameList) {
            if (fieldNameList.contains(display)) {
                flag = true;
                break;
            }
        }
        // A set removes repeats, so a set smaller than the list means some display name occurs
        // twice.
        HashSet<String> displayNameSet = new HashSet<>(displayNameList);
        if (displayNameList.size() != displayNameSet.size()) {
            flag = true;
        }
        return flag;
    }

}
