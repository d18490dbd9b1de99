package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Cosmic's TreeNode: id, text, parent id, a data tag and the child nodes. */
public class TreeNode {

    private final String id;
    private final String text;
    private final String parentid;
    private final Object data;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentid, String id, String text, Object data) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getParentid() {
        return parentid;
    }

    public Object getData() {
        return data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
