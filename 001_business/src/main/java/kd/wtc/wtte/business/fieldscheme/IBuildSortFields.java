package kd.wtc.wtte.business.fieldscheme;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 构造显示方案可选的排序字段树
 */
public interface IBuildSortFields {

    /** 显示方案(schemeNumber)可选的排序字段, 父字段在前 */
    List<TreeNode> getSortFieldList(String schemeNumber);
}
