package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.host.HostData;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;

/**
 * Stand-in for Cosmic's BizAppServiceHelp: the cloud/app tree and each cloud's app metadata,
 * from the host data "apps" (clouds, each with its apps: id, number, name, dbRoute).
 */
public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /**
     * The runtime tree: a root (empty id) whose children are the clouds (data "cloud"), each with
     * its apps (data "app"). The first three arguments (always null from the plug-in) filter nothing.
     */
    public static TreeNode getRuntimeSubsysTree(Object arg1, Object arg2, Object arg3, String type) {
        TreeNode root = new TreeNode("", "", "", null);
        for (Map<String, Object> cloud : HostData.list("apps")) {
            TreeNode cloudNode = new TreeNode(root.getId(), (String) cloud.get("id"), (String) cloud.get("name"), "cloud");
            root.getChildren().add(cloudNode);
            for (Map<String, Object> app : apps(cloud)) {
                cloudNode.getChildren().add(new TreeNode(cloudNode.getId(), (String) app.get("id"), (String) app.get("name"), "app"));
            }
        }
        return root;
    }

    public static List<AppMetadata> getAllAppMetadatasByCloudID(String cloudId) {
        for (Map<String, Object> cloud : HostData.list("apps")) {
            if (cloudId != null && cloudId.equals(cloud.get("id"))) {
                List<AppMetadata> result = new ArrayList<>();
                for (Map<String, Object> app : apps(cloud)) {
                    result.add(new AppMetadata((String) app.get("id"), (String) app.get("number"),
                            new AppElement((String) app.get("dbRoute"))));
                }
                return result;
            }
        }
        throw new KDException("unknown cloud: " + cloudId);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> apps(Map<String, Object> cloud) {
        Object apps = cloud.get("apps");
        return apps == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) apps;
    }
}
