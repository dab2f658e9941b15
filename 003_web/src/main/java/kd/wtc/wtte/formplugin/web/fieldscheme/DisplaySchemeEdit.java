/*
 * Keeps the freeze check boxes of the display-field entry grid as one block starting at the top
 * row, and warns about duplicate display names. The page cache key "index" holds the row of the
 * last checked freeze box, or -1 when none is checked. setFreColParam fills it after load or copy,
 * and propertyChanged updates it when a box is clicked, calling editSwitchByClick to check the
 * rows above or clear the rows below. editSwitchByMove adjusts it for the delete and move buttons.
 * A changed display name is checked against every field name and the other rows' display names,
 * and before closing, edits to fieldvalue and sortvalue are marked as unchanged.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 显示字段方案编辑页面
 */
public class DisplaySchemeEdit extends HRDataBaseEdit {
    /**
     * Trimmed field names of every row, emptied and rebuilt by getFieldAndDisplayNameList on each
     * display-name check.
     */
    private Set<String> fieldNameList = new HashSet<>(16);
    /**
     * Trimmed, non-blank display names of every row except the one being edited, rebuilt together
     * with fieldNameList.
     */
    private Set<String> displayNameList = new HashSet<>(16);
    /**
     * Entry fields whose business-changed flag beforeClosed resets on every row of every entry
     * collection that has them.
     */
    public static final String[] UNCHANGPROPS = new String[]{"fieldvalue", "sortvalue"};

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both toolbars send their button clicks to beforeItemClick and itemClick below.
        Toolbar mBar = this.getView().getControl("advcontoolbarap");
        mBar.addItemClickListener(this);
        Toolbar addBar = this.getView().getControl("advcontoolbarap1");
        addBar.addItemClickListener(this);
    }

    /**
     * 参见AbstractFormPlugin.beforeItemClick重写
     * 删除分录前，更新缓存中最后一个勾选框的index
     *
     * @param evt 事件参数对象
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();

        // Handled before the delete runs, so the selected row indexes still match the rows the
        // cached last frozen row was counted against.
        if ("deleteentry".equals(key)) {
            editSwitchByMove("1");
        }
    }

    /**
     * 参见AbstractFormPlugin.itemClick重写
     * 处理移动事件
     *
     * @param evt 事件参数对象
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();

        if ("moveentryup".equals(key)) {
            editSwitchByMove("2");
        } else if ("moveentrydown".equals(key)) {
            editSwitchByMove("3");
        }
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        setFreColParam();
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);
        setFreColParam();
    }

    /**
     * 设置缓存参数：最后一个勾选框index
     */
    private void setFreColParam() {
        // Scans every row and keeps the last checked one, so an empty grid or one with no freeze
        // box checked stores -1; with rows 0 to 2 checked it stores "2".
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("displayentryentity");
        int index = -1;
        for (int i = 0; i < entryEntity.size(); i++) {
            if (entryEntity.get(i).getBoolean("freeze")) {
                index = i;
            }
        }
        this.getPageCache().put("index", String.valueOf(index));
    }

    /**
     * 根据当前勾选框状态变化，设置其他行勾选框状态
     *
     * @param index  当前行
     * @param flag   true代表向下勾选，即index以上置为1，反之index以下置为0
     */
    private void editSwitchByClick(int index, boolean flag) {
        // With flag true every row above index is checked; with false every row below it is
        // cleared. Row index itself keeps the value the user gave it, so the frozen rows stay a
        // block starting at row 0.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("displayentryentity");
        for (int num = 0; num < entryEntity.size(); num++) {
            if (flag) {
                if (num < index) {
                    this.getModel().setValue("freeze", "1", num);
                }
            } else {
                if (num > index) {
                    this.getModel().setValue("freeze", "0", num);
                }

            }
        }
    }

    /**
     * 根据不同移动按钮点击事件处理缓存
     *
     * @param type 1代表删除，2代表上移，3代表下移
     */
    private void editSwitchByMove(String type) {
        EntryGrid entryGrid = this.getControl("displayentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // The cached last frozen row is required, so nothing is adjusted while no value has been
        // stored yet.
        String indexStr = this.getView().getPageCache().get("index");
        if (indexStr == null) {
            return;
        }
        int index = Integer.parseInt(indexStr);

        switch (type) {
            case "1":
                for (int row : selectRows) {
                    // Each selected row at or above the last frozen row lowers it by one, compared
                    // against the already lowered value: with index 3 and rows 1 and 5 deleted,
                    // row 1 gives 2 and row 5 leaves it at 2.
                    if (row <= index) {
                        index--;
                    }
                }
                break;
            case "2":
                for (int row : selectRows) {
                    // A selected row equal to the last frozen row gets its freeze box checked and
                    // the stored index grows by one: with index 2 and row 2 selected, row 2 is
                    // checked and 3 is stored.
                    if (row == index) {
                        this.getModel().setValue("freeze", "1", row);
                        index++;
                    }
                }
                break;
            case "3":
                // 倒序处理row集合，因为调用了setvalue的方法，需要避免连续移动影响
                Integer[] integerRows = Arrays.stream(selectRows).boxed().toArray(Integer[]::new);
                Collections.reverse(Arrays.asList(integerRows));
                // Reversed order lets adjacent selected rows chain: with index 4 and rows 4 and 5
                // selected, row 5 matches index + 1, is cleared and index becomes 3, then row 4
                // matches and index becomes 2; in ascending order only row 5 would match.
                for (int row : integerRows) {
                    if (row == index + 1) {
                        this.getModel().setValue("freeze", "0", row);
                        index--;
                    }
                }
                break;
        }
        // Written back for every button type, even when no selected row changed the value.
        this.getPageCache().put("index", String.valueOf(index));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        if (propName.equals("freeze")) {
            // Only the first entry of the change set is used, both here and for display names.
            ChangeData[] changeSet = args.getChangeSet();
            ChangeData changeData = changeSet[0];
            int row = changeData.getRowIndex();
            Boolean flag = (Boolean) changeData.getNewValue();
            // With no cached index yet, the clicked row becomes the last frozen row directly,
            // whether it was checked or cleared.
            if (this.getPageCache().get("index") == null) {
                this.getPageCache().put("index", String.valueOf(row));
                editSwitchByClick(row, flag);
            } else {
                // A check below the last frozen row extends the prefix to that row. An uncheck
                // at or above it cuts the prefix to row - 1: with index 4, unchecking row 2 clears
                // rows 3 and 4 and stores 1. Any other freeze edit leaves the cache as it is.
                if (flag && Integer.parseInt(this.getPageCache().get("index")) < row) {
                    this.getPageCache().put("index", String.valueOf(row));
                    editSwitchByClick(row, flag);
                }
                if (!flag && Integer.parseInt(this.getPageCache().get("index")) >= row) {
                    this.getPageCache().put("index", String.valueOf(row - 1));
                    editSwitchByClick(row, flag);
                }
            }
        } else if (propName.equals("displayname")) {
            ChangeData[] changeSet = args.getChangeSet();
            ChangeData changeData = changeSet[0];
            int rowIndex = changeData.getRowIndex();

            // The display name is multilingual, so old and new values arrive as locale
            // collections; an empty old collection leaves oldValue as an empty string.
            LocaleDynamicObjectCollection oldValueColl = (LocaleDynamicObjectCollection) changeData.getOldValue();
            String oldValue = "";
            if (oldValueColl.size() > 0) {
                // Old and new values are picked for the request locale; an old collection with no
                // entry for that localeid (saved in another language only) counts as "".
                oldValue = oldValueColl.stream().filter(
                                        dynamicObject -> dynamicObject.getString("localeid").equals(this.getLocaleLang()))
                                .findFirst().map(dynamicObject -> dynamicObject.getString(args.getProperty().getName())).orElse("");
            }
            LocaleDynamicObjectCollection newValueColl = (LocaleDynamicObjectCollection) changeData.getNewValue();
            // The new collection must hold an entry for the request locale; the text is read under
            // the changed property's own name.
            String newValue = (newValueColl.stream().filter(
                                    dynamicObject -> dynamicObject.getString("localeid").equals(this.getLocaleLang())).findFirst()
                            .get())
                    .getString(args.getProperty().getName());

            // Only a change that survives trimming triggers the check, so adding or removing
            // surrounding spaces never warns.
            if (!HRStringUtils.equals(oldValue.trim(), newValue.trim())) {
                checkDisplayName(newValue.trim(), rowIndex);
            }
        }
    }

    /**
     * Returns the request locale in Locale.toString form, the format compared with each entry's
     * localeid.
     */
    private String getLocaleLang() {
        RequestContext requestContext = RequestContext.get();
        Lang lang = requestContext.getLang();
        Locale locale = lang.getLocale();
        return locale.toString();
    }

    private void checkDisplayName(String newValue, int rowIndex) {
        this.getFieldAndDisplayNameList(rowIndex);
        boolean flag = false;
        // A match against any row's field name, the edited row included, or against another row's
        // display name shows a tip; the entered value is kept either way.
        if (fieldNameList.contains(newValue)) {
            flag = true;
        }
        if (displayNameList.contains(newValue)) {
            flag = true;
        }
        if (flag) {
            this.getView()
                    .showTipNotification(String.format(ResManager.loadKDString(
                            "“显示名称”值“%s”已存在或与“字段名称”值重复，请输入其他值。",
                            "DisplaySchemeEdit_0", "wtc-wtte-formplugin", new Object[0]), newValue));
        }
    }

    private void getFieldAndDisplayNameList(int currentRow) {
        // 获取displayentryEntity的所有行实体集合
        List<DynamicObject> rows = getEntryEntityDynamicObjects();
        // 赋值前先清空原值
        fieldNameList.clear();
        displayNameList.clear();

        // Values are stored trimmed to match the trimmed name checkDisplayName looks up; empty
        // field names and blank display names are skipped.
        for (int index = 0; index < rows.size(); index++) {
            // 列表中的所有字段名称加入fieldNameList集合
            String fieldName = rows.get(index).getString("fieldname");
            if (HRStringUtils.isNotEmpty(fieldName)) {
                fieldNameList.add(fieldName.trim());
            }
            // 列表中（非当前行）的所有显示名称加入displayNameList集合
            if (index != currentRow) {
                ILocaleString localeString = rows.get(index).getLocaleString("displayname");
                if (localeString.size() > 0 && StringUtils.isNotBlank(localeString.getLocaleValue())) {
                    displayNameList.add(localeString.getLocaleValue().trim());
                }
            }

        }
    }

    /**
     * Reads the rows held by the grid's EntryData and wraps the array in a fixed-size list backed
     * by it.
     */
    private List<DynamicObject> getEntryEntityDynamicObjects() {
        EntryGrid entryGrid = this.getView().getControl("displayentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }

    /**
     * 参见AbstractFormPlugin.beforeClosed重写
     * 关闭前，将分录中fieldvalue、sortvalue字段的变更状态置为未变更
     *
     * @param beforeClosedEvent 关闭前事件参数。
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);

        beforeClosedEvent.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);
        // Walks every entry collection of the data entity; where its row type has fieldvalue or
        // sortvalue, that field's business-changed flag is cleared on each row, and collections
        // without either field are left alone.
        for (ICollectionProperty collectionProperty : collectionProperties) {
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(collectionProperty.getName());
            DataEntityPropertyCollection treeEntryProperties =
                    entryColl.getDynamicObjectType().getProperties();
            for (String propKey : UNCHANGPROPS) {
                IDataEntityProperty property = treeEntryProperties.get(propKey);
                if (property != null) {
                    entryColl.forEach(entry -> entry.getDataEntityState().setBizChanged(property.getOrdinal(), false));
                }
            }

        }
        // Writes the reset flags back into the model cache.
        this.getModel().updateCache();
    }
}
