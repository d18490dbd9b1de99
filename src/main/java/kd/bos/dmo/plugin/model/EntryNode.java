/*
 * Entry node in a tree of entries. Children are typed as AbstractEntryNode, so a child may itself
 * be an EntryNode with its own children.
 */
package kd.bos.dmo.plugin.model;

import java.util.List;

/**
 * 表体信息
 */
public class EntryNode extends AbstractEntryNode {

    /**
     * 子节点
     */
    private List<AbstractEntryNode> children;

    public List<AbstractEntryNode> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractEntryNode> children) {
        this.children = children;
    }

}
