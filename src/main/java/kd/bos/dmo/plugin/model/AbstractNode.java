/*
 * Abstract base for nodes of the available-entity tree, holding identifier, display name and
 * entity path; it exposes only setters, so no shown method reads these values back.
 */
package kd.bos.dmo.plugin.model;

/**
 * 可用实体树节点
 */
public abstract class AbstractNode {

    /**
     * 节点标识
     */
    private String name;

    /**
     * 显示名称
     */
    private String displayName;

    /**
     * 实体路径，由根到本节点的标识组成
     */
    private String entityPath;

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }
}
