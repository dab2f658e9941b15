/*
 * Returns the sort-field builder's tree for the entity id, so setBuildBoth must have run first.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 字段方案(wtte_fieldscheme)的字段树: 字段的显示方案(showscheme)列出可用它的显示方案页面
 */
public class FieldSchemeShowTreeNode extends AbstractShowTreeNode {

    @Override
    public List<TreeNode> buildSortTree(String entityId) {
        return buildSortFields.getSortFieldList(entityId);
    }
}
