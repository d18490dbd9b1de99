/*
 * Returns the runtime application tree for the data center, enriched with each application's
 * database route key and number. After the inherited permission check, it fetches the tree and
 * converts it recursively into serializable TreeNodeSimple nodes. It treats the root's children as
 * clouds and each cloud's children as applications. For every cloud with a non-empty id, it loads
 * that cloud's application metadata and copies dbRoute and number onto the child nodes whose id
 * matches. Errors for a single cloud are skipped. Any other exception yields a failed result with
 * RUN_ERROR.
 */
package kd.bos.dmo.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.StringUtils;

/**
 * Overrides doCustomService completely, so the base class's remote dispatch is not used for this
 * request.
 */
public class DmoGetAppTreePlugin extends AbstractDmoDBCenterPlugin {
    private static Log logger = LogFactory.getLog(DmoGetAppTreePlugin.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult preCheck = super.preCheck(params);
        if (preCheck != null) {
            return preCheck;
        }
        ApiResult apiResult = new ApiResult();

        try {
            // 获取应用树
            TreeNode node = BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");

            // The conversion copies the whole tree up front. Later updates change only these
            // copies.
            TreeNodeSimple nodeSimple = new TreeNodeSimple(node);

            // getChildren is null when the source root had no child list. The loop would then
            // throw, and the request would end in the RUN_ERROR branch.
            List<TreeNodeSimple> cloudNodes = nodeSimple.getChildren();
            for (TreeNodeSimple cloudNode : cloudNodes) {
                if (StringUtils.isEmpty(cloudNode.getId())) {
                    continue;
                }

                List<AppMetadata> appMetadataList;
                // A KDException for one cloud only skips that cloud. The other clouds are still
                // enriched.
                try {
                    appMetadataList = BizAppServiceHelp.getAllAppMetadatasByCloudID(cloudNode.getId());
                } catch (KDException e) {
                    logger.warn(e.getMessage());
                    continue;
                }

                List<TreeNodeSimple> appNodes = cloudNode.getChildren();
                // Every metadata entry is compared with every application node by id. All matching
                // nodes are updated, and nodes with no match keep a null routeKey and number.
                for (AppMetadata appMetadata : appMetadataList) {
                    for (TreeNodeSimple appNode : appNodes) {
                        if (appNode.getId().equals(appMetadata.getId())) {
                            appNode.setRouteKey(appMetadata.getAppElement().getDbRoute());
                            appNode.setNumber(appMetadata.getNumber());
                        }
                    }
                }
            }

            // The full tree is returned, including clouds that were skipped and nodes that were
            // never matched.
            apiResult.setData(nodeSimple);
            apiResult.setMessage("success");
            apiResult.setSuccess(true);

            return apiResult;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
            apiResult.setErrorCode(DmoSyncDBCenterErrorCode.RUN_ERROR.getCodeStr());
            return apiResult;
        }
    }

    /**
     * Serializable copy of a TreeNode. Besides the source's fields, it holds the route key and
     * number filled in afterwards.
     */
    static class TreeNodeSimple implements Serializable {
        private static final long serialVersionUID = 6072230560844508349L;

        /**
         * 节点id
         */
        private String id = "";

        /**
         * 节点名称
         */
        private String text = "";

        /**
         * 父级节点Id
         */
        private String parentId = "";

        /**
         * 节点类型
         */
        private Object type;

        /**
         * 应用数据库的路由key
         */
        private String routeKey;

        /**
         * 应用编码
         */
        private String number;

        /**
         * 子节点
         */
        protected List<TreeNodeSimple> children;


        public TreeNodeSimple() {

        }

        public TreeNodeSimple(TreeNode node) {
            this.id = node.getId();
            this.text = node.getText();
            this.parentId = node.getParentid();
            // The source node's data object is carried in type, unchanged.
            this.type = node.getData();

            List<TreeNode> children = node.getChildren();
            // A node whose source has no child list keeps children null rather than an empty list.
            if (children != null) {
                this.children = new ArrayList<>(children.size());
                for (TreeNode child : children) {
                    TreeNodeSimple nodeSimple = new TreeNodeSimple(child);
                    this.children.add(nodeSimple);
                }
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getRouteKey() {
            return routeKey;
        }

        public void setRouteKey(String routeKey) {
            this.routeKey = routeKey;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public List<TreeNodeSimple> getChildren() {
            return children;
        }

        public void setChildren(List<TreeNodeSimple> children) {
            this.children = children;
        }
    }
}
