/*
 * Holds the show-field and sort-field builders that a subclass reads when it builds a scheme's
 * sort tree. setBuildBoth puts one object in both roles.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 显示方案的字段树: 由显示字段与排序字段的构造者构造
 */
public abstract class AbstractShowTreeNode {

    protected IBuildShowFields buildShowFields;

    protected IBuildSortFields buildSortFields;

    /** 同一个对象既构造显示字段又构造排序字段 */
    public <T extends IBuildShowFields & IBuildSortFields> void setBuildBoth(T buildBoth) {
        // Subclasses use these fields without a null check, so this must run before buildSortTree.
        this.buildShowFields = buildBoth;
        this.buildSortFields = buildBoth;
    }

    /** 显示方案页面(entityId)的排序字段树 */
    public abstract List<TreeNode> buildSortTree(String entityId);
}
