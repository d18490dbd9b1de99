/*
 * Directory node of the entity tree that owns a mutable list of child folders or leaves, appended
 * in call order and counted by getChildCount.
 */
package kd.bos.dmo.plugin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用实体树的目录节点（云、应用）
 */
public class FolderNode extends AbstractNode {

    /**
     * 子节点
     */
    private List<AbstractNode> children = new ArrayList<>(10);

    public FolderNode() {
        super();
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Null and duplicate children are accepted and counted.
     */
    public void addChild(AbstractNode child) {
        children.add(child);
    }
}
