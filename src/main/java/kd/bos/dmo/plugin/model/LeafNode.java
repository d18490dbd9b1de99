/*
 * Leaf of the entity tree that adds a settable type to the inherited node fields.
 */
package kd.bos.dmo.plugin.model;

/**
 * 可用实体树的叶子节点（实体）
 */
public class LeafNode extends AbstractNode {

    /**
     * 节点类型
     */
    private String type;

    public LeafNode() {
        super();
    }

    public void setType(String type) {
        this.type = type;
    }
}
