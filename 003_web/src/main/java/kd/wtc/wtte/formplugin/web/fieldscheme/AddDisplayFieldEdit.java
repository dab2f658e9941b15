/*
 * Dialog plugin shared by two forms. When the form id is the sort-field one, it works on the sort
 * field tree and the parent's sort entry; otherwise it works on the display field tree and the
 * display entry. After binding, it fills the tree control with the tree that FieldSchemeService
 * builds for the parent view's entity. On OK it builds that tree again, walks it depth first
 * collecting checked leaves as rows of the parent entry's type, hands them back under one key and
 * closes.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeService;

/**
 * @Description 添加显示字段、排序字段弹窗：列出父页面（显示方案）的字段树，确定时返回勾选的字段
 */
public class AddDisplayFieldEdit extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only btnok is registered, so click reacts to no other control.
        addClickListeners("btnok");
    }

    /**
     * 参见AbstractFormPlugin.afterBindData重写
     * 显示父页面的字段树
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        TreeView treeView = this.getControl("treeviewap");
        treeView.addNodes(getFieldTree());
    }

    /**
     * 参见AbstractFormPlugin.click重写
     * 确定：把勾选的字段作为分录行（displaydata）返回给父页面
     *
     * @param evt 事件参数对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            TreeView treeView = this.getControl("treeviewap");
            List<DynamicObject> displayData = new ArrayList<>(10);
            // Checked ids are matched against a freshly built tree rather than the control's
            // nodes, so only ids present in that tree produce rows, in tree order.
            addCheckedFields(getFieldTree(), null, treeView.getCheckedNodeIds(), displayData);
            Map<String, Object> returnData = new HashMap<>(1);
            // When nothing is checked the list goes back empty, not null.
            returnData.put("displaydata", displayData);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    private boolean isSortField() {
        return "wtte_addsortfield".equals(this.getView().getFormShowParameter().getFormId());
    }

    /**
     * 父页面的显示字段树（含考勤项目）或排序字段树
     */
    private List<TreeNode> getFieldTree() {
        String entityId = this.getView().getParentView().getEntityId();
        FieldSchemeService service = FieldSchemeService.getInstance();
        return isSortField() ? service.getSortFieldList(entityId) : service.getShowFieldList(entityId);
    }

    /**
     * 勾选的叶子节点按树中顺序转为父页面分录的行，字段来源为其所在根节点的名称
     */
    private void addCheckedFields(List<TreeNode> nodes, String source, List<String> checkedIds,
                                  List<DynamicObject> displayData) {
        for (TreeNode node : nodes) {
            // The root level passes null, so each root node's text becomes the source for
            // everything beneath it; a leaf under a root titled A gets source A, and a checked
            // leaf at root level uses its own text.
            String nodeSource = source == null ? node.getText() : source;
            // Only leaves produce rows; a checked branch node adds nothing itself, though its
            // checked children still do.
            if (node.isLeaf() && checkedIds.contains(node.getId())) {
                displayData.add(toEntryRow(node, nodeSource));
            }
            // Recursion runs whether or not this node is checked, so checked leaves under
            // unchecked branches are still found.
            if (node.getChildren() != null) {
                addCheckedFields(node.getChildren(), nodeSource, checkedIds, displayData);
            }
        }
    }

    private DynamicObject toEntryRow(TreeNode node, String source) {
        String entryName = isSortField() ? "sortentryentity" : "displayentryentity";
        // The row type comes from the parent model's entry, so the row carries the same properties
        // as the parent's entry lines.
        DynamicObject row = new DynamicObject(
                this.getView().getParentView().getModel().getEntryEntity(entryName).getDynamicObjectType());
        // Sort rows get only a value and a name; fieldsource is set on display rows only.
        if (isSortField()) {
            row.set("sortvalue", node.getId());
            row.set("sortname", node.getText());
        } else {
            row.set("fieldvalue", node.getId());
            row.set("fieldname", node.getText());
            row.set("fieldsource", source);
        }
        return row;
    }
}
