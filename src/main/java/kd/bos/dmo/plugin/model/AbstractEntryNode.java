/*
 * Abstract base holding an entry's identifier, display name and the identifier of its parent
 * entry, which links nested entries by name rather than by reference; displayName can be set but
 * is never read here.
 */
package kd.bos.dmo.plugin.model;

/**
 * 分录节点
 */
public abstract class AbstractEntryNode {

    /**
     * 分录标识
     */
    private String name;

    /**
     * 显示名称
     */
    private String displayName;

    /**
     * 父分录标识
     */
    private String parentName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
