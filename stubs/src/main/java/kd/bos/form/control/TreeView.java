// Host platform stand-in: a tree control: the nodes it shows and the ones the user checked.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<String> checkedNodeIds = new ArrayList<>();

    public TreeView(String key) {
        super(key);
    }

    /** Shows those nodes, with their children, after the ones it shows. */
    public void addNodes(List<TreeNode> nodes) {
        this.nodes.addAll(nodes);
    }

    /** The top nodes it shows. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** The user checks the nodes of those ids (the host calls it). */
    public void checkNodes(String... nodeIds) {
        checkedNodeIds.addAll(List.of(nodeIds));
    }

    /** The ids of the nodes the user checked, in the order checked. */
    public List<String> getCheckedNodeIds() {
        return new ArrayList<>(checkedNodeIds);
    }
}
