/*
 * Builds the field trees that display and sort schemes offer, reading field definitions from the
 * wtte_fieldscheme entity. Field rows are fetched by scheme number and use code (A for display, B
 * for sort), ordered by level and then index. Each row is attached under the node whose id matches
 * its parent, so a parent must already be placed before its child arrives. The display tree also
 * gets a separate root holding attendance items loaded from wtbd_attitem, and one shared instance
 * is created lazily through a holder class.
 */
package kd.wtc.wtte.business.fieldscheme;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections.CollectionUtils;

public class FieldSchemeService extends HRBaseServiceHelper implements IBuildShowFields, IBuildSortFields {

    /**
     * Uses the holder idiom: INSTANCE is created when getInstance first touches this class, and
     * class initialisation makes that happen only once.
     */
    private static class Instance{
        private static FieldSchemeService INSTANCE = new FieldSchemeService(PAGE_WTTE_FIELDSCHEME);
    }
    public static FieldSchemeService getInstance(){
        return Instance.INSTANCE;
    }

    public static final String PAGE_WTTE_FIELDSCHEME = "wtte_fieldscheme";
    public static final String ATTITEM_SUFFIX = "_attitemid";

    /**
     * Separate helper for the attendance item entity, shared by getAttItems and buildAttItem.
     */
    private HRBaseServiceHelper attItemDao = new HRBaseServiceHelper("wtbd_attitem");

    public FieldSchemeService(String entityName) {
        super(entityName);
    }

    /**
     * Display fields use code A. The attendance item root is appended last, after all scheme
     * fields.
     */
    @Override
    public List<TreeNode> getShowFieldList(String schemeNumber) {
        List<TreeNode> resultNodes = Lists.newArrayListWithCapacity(10);

        DynamicObject[] byFieldUse = getByFieldUse(schemeNumber, "A");
        for (DynamicObject field : byFieldUse) {
            buildTree(field, resultNodes);
        }

        TreeNode attItemNode = buildAttItem();
        resultNodes.add(attItemNode);
        return resultNodes;
    }

    public DynamicObject[] getAttItems(List<Long> attItemIds){
        QFilter filter = new QFilter("id","in",attItemIds);
        return attItemDao.loadDynamicObjectArray(filter.toArray());
    }

    private DynamicObject[] getByFieldUse(String condition, String use) {
        // Matches any row whose showscheme contains the scheme number as a substring. For example,
        // number 01 also matches 010 or 101.
        QFilter all = new QFilter("showscheme", "like", "%" + condition + "%");
        QFilter qField = new QFilter("fielduse", "=", use);
        return query("id,name,number,longnumber,level,index,isleaf,parent", new QFilter[]{all, qField}, "level,index asc");
    }

    /**
     * Works like getShowFieldList but uses code B and adds no attendance item root.
     */
    @Override
    public List<TreeNode> getSortFieldList(String schemeNumber) {
        List<TreeNode> resultNodes = Lists.newArrayListWithCapacity(10);

        DynamicObject[] byFieldUse = getByFieldUse(schemeNumber, "B");
        for (DynamicObject field : byFieldUse) {
            buildTree(field, resultNodes);
        }
        return resultNodes;
    }

    /** 构造根字段节点: 考勤项目 */
    private TreeNode buildAttItem() {
        // Lists only attendance items with status C, item type 1 or 2, allowed for the current
        // organisation by base data rules, and flagged as the current version, sorted by number.
        QFilter qStatus = new QFilter("status", "=", "C");
        QFilter qItemType = new QFilter("itemtype","in", Lists.newArrayList("1", "2"));
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem", RequestContext.get().getOrgId());
        QFilter qCurrent = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] attItems = attItemDao.query(new QFilter[]{qStatus, qItemType, baseDataFilter,qCurrent}, "number asc");
        //根节点
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("考勤项目", "FieldSchemeService_0", "wtc-wtte-business"));
        // The root has the fixed id 1, and every attendance item child references it as its parent
        // id.
        String parentId = "1";
        root.setId(parentId);
        root.setIsOpened(false);
        root.setParentid("");

        for (DynamicObject attItem : attItems) {
            TreeNode children = new TreeNode();
            // Leaf text is name/number; for example, name A and number 001 give A/001. The long
            // number adds the attitem. prefix, giving attitem.001.
            String text = attItem.getString("name") + "/" + attItem.getString("number");
            children.setText(text);
            String attItemId = String.valueOf(attItem.getLong("id"));
            children.setId(attItemId);
            children.setParentid(parentId);
            children.setLongNumber("attitem." + attItem.getString("number"));
            children.setLeaf(true);
            root.addChild(children);
        }
        return root;
    }


    /**
     * Places a field into roots. A row with no parent becomes a new top node. Otherwise, each node
     * whose id equals the parent id gets a new child, and each non-matching node with children is
     * searched recursively. If no node carries the parent id, the field is not added.
     */
    private void buildTree(DynamicObject field, List<TreeNode> roots) {
        long parentId = field.getLong("parent.id");
        if (parentId == 0L) {
            roots.add(buildTreeNode(field));
        } else {
            for (TreeNode root : roots) {
                if (HRStringUtils.equals(root.getId(), String.valueOf(parentId))) {
                    root.addChild(buildTreeNode(field));
                } else {
                    List<TreeNode> children = root.getChildren();
                    if (CollectionUtils.isNotEmpty(children)) {
                        buildTree(field, children);
                    }
                }
            }
        }
    }

    private TreeNode buildTreeNode(DynamicObject field) {
        TreeNode treeNode = new TreeNode();
        treeNode.setText(field.getString("name"));
        treeNode.setId(String.valueOf(field.getLong("id")));
        long parentId = field.getLong("parent.id");
        // Top-level fields get an empty parent id, the same convention the attendance item root
        // uses.
        treeNode.setParentid(parentId == 0L ? "" : String.valueOf(parentId));
        treeNode.setLongNumber(field.getString("longnumber"));
        treeNode.setLeaf(field.getBoolean("isleaf"));
        return treeNode;
    }
}
