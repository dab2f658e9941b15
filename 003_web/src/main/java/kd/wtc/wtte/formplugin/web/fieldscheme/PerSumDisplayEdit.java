/*
 * Drives the edit form of a summary display scheme that has a display-field entry and a sort
 * entry. Before binding, display rows taken from attendance items get their field name rebuilt as
 * name/number from the item records. After binding, a new record that did not come from a copy is
 * seeded with two default sort rows from the sort tree. Each add button stores the current rows in
 * the page cache and opens a modal picker whose form id doubles as the callback action id;
 * closedCallBack then appends the returned rows to the matching entry, and new display rows clear
 * every freeze box.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.business.fieldscheme.AbstractShowTreeNode;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeService;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeShowTreeNode;
import kd.wtc.wtte.common.constants.DisplaySchemeConstants;
import kd.wtc.wtte.common.utils.DisplayFieldHandleUtils;

/**
 * @Description 汇总显示方案编辑页面
 */
public class PerSumDisplayEdit extends HRDataBaseEdit implements DisplaySchemeConstants {

    /**
     * 参见AbstractFormPlugin.registerListener重写
     *
     * @param eventObject 事件参数对象。
     */
    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);
        Toolbar mBar = this.getView().getControl("advcontoolbarap");
        // Both toolbars route clicks to itemClick, which reacts only to the two add keys.
        mBar.addItemClickListener(this);
        Toolbar addBar = this.getView().getControl("advcontoolbarap1");
        addBar.addItemClickListener(this);
    }

    /**
     * 参见AbstractFormPlugin.afterCopyData重写
     *
     * @param eventObject 事件参数对象。
     */
    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);

        // The "0" flag makes afterBindData skip seeding default sort rows on the copy.
        this.getView().getFormShowParameter().setCustomParam("copyflag", "0");
    }

    /**
     * 参见AbstractFormPlugin.beforeBindData重写
     * 显示字段的考勤项目类型的字段名称与编码信息
     * 从考勤项目主模型中获取显示字段的名称
     *
     * @param evt 事件参数对象
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        DynamicObjectCollection displayEntryEntity =
                this.getModel().getDataEntity().getDynamicObjectCollection("displayentryentity");
        List<Long> fieldValueList = new ArrayList<>(10);

        for (DynamicObject entry : displayEntryEntity) {
            // A row counts as an attendance item when its fieldsource equals the resource text in
            // the current language; its fieldvalue is an id plus "_attitemid", so "1001_attitemid"
            // gives 1001, and the rest must parse as a long.
            if (ResManager.loadKDString("考勤项目", "PerSumDisplayEdit_0",
                            "wtc-wtte-formplugin", new Object[0])
                    .equals(entry.getString("fieldsource"))) {
                String attItemIdStr = entry.getString("fieldvalue");
                attItemIdStr = attItemIdStr.replace("_attitemid", "");
                fieldValueList.add(Long.valueOf(attItemIdStr));
            }
        }

        // Loads the attendance item records for all collected ids in one call.
        DynamicObject[] attItems = FieldSchemeService.getInstance().getAttItems(fieldValueList);
        // Every row, whatever its source, is matched against every loaded item by id with the
        // suffix removed; a match sets fieldname, so name "A" and number "01" give "A/01".
        for (int index = 0; index < displayEntryEntity.size(); index++) {
            String fieldValue = displayEntryEntity.get(index).getString("fieldvalue");
            for (DynamicObject attItem : attItems) {
                String attItemId = attItem.getString("id");
                if (attItemId.equals(fieldValue.replace("_attitemid", ""))) {
                    String text = attItem.getString("name") + "/"
                            + attItem.getString("number");
                    getModel().setValue("fieldname", text, index);
                }

            }
        }
    }

    /**
     * 参见AbstractFormPlugin.afterBindData重写
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 字段初始化
        String id = this.getModel().getValue("id").toString();
        String customParam = (String) this.getView().getFormShowParameter().getCustomParam("copyflag");
        // Seeds only when the id reads "0" and the form was not marked by afterCopyData.
        if ("0".equals(id) && !"0".equals(customParam)) {
            String entityId = this.getView().getEntityId();
            AbstractShowTreeNode showTreeNode = new FieldSchemeShowTreeNode();
            showTreeNode.setBuildBoth(FieldSchemeService.getInstance());
            // The first sort tree node must have at least three children; its first and third
            // child become the default rows, with text as sortname and id as sortvalue.
            List<TreeNode> sortTreeNode = showTreeNode.buildSortTree(entityId);
            // 获取数据模型
            IDataModel dataModel = this.getModel();
            // 清空排序分录
            dataModel.deleteEntryData("sortentryentity");
            // Existing sort rows are removed first, then both rows are created in one batch
            // between beginInit and endInit.
            AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
            model.beginInit();
            TableValueSetter vs = new TableValueSetter();
            vs.addField("sortname");
            vs.addField("sortvalue");
            vs.addRow(new Object[]{sortTreeNode.get(0).getChildren().get(0).getText(),
                    sortTreeNode.get(0).getChildren().get(0).getId()});
            vs.addRow(new Object[]{sortTreeNode.get(0).getChildren().get(2).getText(),
                    sortTreeNode.get(0).getChildren().get(2).getId()});
            model.batchCreateNewEntryRow("sortentryentity", vs);
            // 加载数据
            model.endInit();
            this.getView().updateView("sortentryentity");

            // 用于当前页面变更数据，但是不改变BIZ_ChANGED字段
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("sortentryentity");
            DataEntityPropertyCollection treeEntryProperties =
                    entryColl.getDynamicObjectType().getProperties();
            // Clears the business-changed flag of sortname and sortmethod on each seeded row so
            // the defaults do not count as user edits.
            String[] unChangProps = {"sortname", "sortmethod"};
            for (String propKey : unChangProps) {
                IDataEntityProperty property = treeEntryProperties.get(propKey);
                if (property != null) {
                    for (DynamicObject entry : entryColl) {
                        entry.getDataEntityState().setBizChanged(property.getOrdinal(), false);
                    }
                }
            }

            // Writes the reset flags back into the model cache.
            this.getModel().updateCache();
        }
    }

    /**
     * 参见AbstractFormPlugin.itemClick重写
     * 处理添加和排序字段按钮点击事件
     *
     * @param evt 事件参数对象。
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "displayadd":
                // The current rows are serialized into the page cache under a per-entry key before
                // the picker opens.
                setEntryEntityCache("displayentryentity", "CACHE_DISPLAYENTRY");
                showDisplayField("wtte_adddisplayfield");
                break;
            case "sortadd":
                setEntryEntityCache("sortentryentity", "CACHE_SORTENTRY");
                showDisplayField("wtte_addsortfield");
                break;
            default:
                break;
        }
    }

    /**
     * 参见AbstractFormPlugin.closedCallBack重写
     * 接收关闭添加字段弹窗之后，返回的字段名称信息，添加至字段名称列表中
     *
     * @param closedCallBackEvent 关闭回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        @SuppressWarnings("unchecked")
        Map<String, Object> returnDataMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // The action id is the picker form id set in showDisplayField; both pickers return their
        // rows under "displaydata", and a dialog closed without return data changes nothing.
        if (StringUtils.equals("wtte_adddisplayfield", closedCallBackEvent.getActionId())
                && closedCallBackEvent.getReturnData() != null) {
            @SuppressWarnings("unchecked")
            List<DynamicObject> returnData = (List<DynamicObject>) returnDataMap.get("displaydata");
            // 获取数据模型
            IDataModel dataModel = this.getModel();
            DisplayFieldHandleUtils.addEntryEntity(returnData, dataModel, "displayentryentity");
            this.getView().updateView("displayentryentity");

            // 新增行后取消所有冻结勾选
            this.clearSwitchByNewEntry();
        } else if (StringUtils.equals("wtte_addsortfield", closedCallBackEvent.getActionId())
                && closedCallBackEvent.getReturnData() != null) {
            @SuppressWarnings("unchecked")
            List<DynamicObject> returnData = (List<DynamicObject>) returnDataMap.get("displaydata");
            // 获取数据模型
            IDataModel dataModel = this.getModel();
            DisplayFieldHandleUtils.addSortEntryEntity(returnData, dataModel, "sortentryentity");
            this.getView().updateView("sortentryentity");
        }
    }

    /**
     * 显示弹出框
     */
    private void showDisplayField(String formId) {
        // Opens the picker modally, with a callback whose action id is the form id so
        // closedCallBack can tell the two pickers apart.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        this.getView().showForm(showParameter);
    }

    /**
     * 设置分录缓存方法
     *
     * @param entityName 分录标识
     * @param cacheKey   分录缓存key
     */
    private void setEntryEntityCache(String entityName, String cacheKey) {
        IFormView view = getView();
        List<DynamicObject> dynamicObjects = DisplayFieldHandleUtils.getEntryEntityDynamicObjects(view, entityName);
        WTCPageCache cache = new WTCPageCache(this.getView());
        // An empty or null row list puts null under the key, replacing any list cached by an
        // earlier click.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            // Rows are stored as a Base64 serialized string.
            String cacheString = SerializationUtils.serializeToBase64(dynamicObjects);
            cache.put(cacheKey, cacheString);
        } else {
            cache.put(cacheKey, null);
        }
    }

    /**
     * 取消显示字段分录中所有行的冻结勾选
     */
    public void clearSwitchByNewEntry() {
        // Sets freeze to "0" on every row, whatever its earlier state.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("displayentryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            this.getModel().setValue("freeze", "0", index);
        }
    }

}
