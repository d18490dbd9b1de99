/*
 * Carries an entity reference to backend plugins as one path string, plus optional entry entity
 * names. The path joins the cloud id, app id and entity number with character 1. Static helpers
 * split or build such paths, the instance getters delegate to them, and the object round-trips
 * through JSON.
 */
package kd.bos.dmo.plugin.model;

import com.kingdee.bos.qing.util.JsonUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 向后台插件传递的实体参数
 */
public class CloudEntityParam {
    /**
     * Character code 1 separates path segments, so no segment may contain it.
     */
    public static final char SPLIT_CHAR = (char) 1;

    /**
     * 实体编码全路径 <br>
     * <Strong>cloudId+SPLIT_CHAR+appId+SPLIT_CHAR+entityNumber</Strong>
     */
    private String entityPath;

    /**
     * 如果为单据列表，该属性为该单据的子实体编码集
     */
    private List<String> entryEntityNames;

    /**
     * Leaves both fields null.
     */
    public CloudEntityParam() {

    }

    public CloudEntityParam(String entityPath, List<String> entryEntityNames) {
        this.entityPath = entityPath;
        this.entryEntityNames = entryEntityNames;
    }

    public String getEntityPath() {
        return entityPath;
    }

    /**
     * 获得云Id
     */
    public String getCloudId() {
        return getCloudId(this.entityPath);
    }

    /**
     * 获得应用Id
     */
    public String getAppId() {
        return getAppId(this.entityPath);
    }

    /**
     * 获得实体编码
     */
    public String getEntityNumber() {
        return getEntityNumber(this.entityPath);
    }

    /**
     * 把对象编码成Json字符串
     */
    public String encodeToJsonString() {
        return JsonUtil.encodeToString(this);
    }

    public static String getCloudId(String nodePath) {
        // StringUtils.split drops empty tokens, so an empty segment shifts the later ones down.
        // For example, c, a and e joined by char 1 split to [c, a, e]. A path with too few
        // segments throws ArrayIndexOutOfBoundsException.
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[0];
    }

    public static String getAppId(String nodePath) {
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[1];
    }

    public static String getEntityNumber(String nodePath) {
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[2];
    }

    public List<String> getEntryEntityNames() {
        return entryEntityNames;
    }

    public void setEntryEntityNames(List<String> entryEntityNames) {
        this.entryEntityNames = entryEntityNames;
    }

    /**
     * 创建实体全路径
     */
    public static String createEntityPath(List<String> nodePaths) {
        // Joins in list order, so callers must pass cloud id, app id and entity number in that
        // order to match the getters.
        return StringUtils.join(nodePaths, SPLIT_CHAR);
    }

    /**
     * 从json字符串中解码
     */

    public static CloudEntityParam decodeFromJson(String jsonString) {
        return JsonUtil.decodeFromString(jsonString,
                CloudEntityParam.class);
    }
}
