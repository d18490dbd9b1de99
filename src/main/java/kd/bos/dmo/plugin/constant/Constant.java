/*
 * Holds command templates and configuration values for running the DataX engine, resolved once
 * from system properties when the class loads. Path-like properties are checked against PATH_REGEX
 * and replaced by built-in defaults when they are absent or malformed. Other properties are read
 * as they are.
 */
package kd.bos.dmo.plugin.constant;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.util.StringUtils;

/**
 * @description 常量信息。
 *
 */
public final class Constant {

    /**
     * Templates for String.format. The nohup forms run in the background and send both stdout and
     * stderr to the file named by the last placeholder.
     */
    public static String NOHUP_JAVA_COMMAND = "nohup %s -server %s %s com.alibaba.datax.core.Engine %s >" +
            " %s 2>&1 &";

    public static String JAVA_COMMAND = "%s -server %s %s com.alibaba.datax.core.Engine %s";

    public static String NOHUP_PYTHON_COMMAND = "nohup python %s/bin/datax.py -j \"%s\" -p \"%s\" " +
            "%s > %s 2>&1 &";

    public static String PYTHON_COMMAND = "python %s/bin/datax.py -j \"%s\" -p \"%s\" %s";

    public static final String DATAX_HOME_KEY = "plugin.datax.home";

    public static final String DATA_PATH_KEY = "plugin.datax.data";

    public static final String DEPLOY_DIR_KEY = "plugin.deploy.dir";

    public static final String DATAX_PLUGIN_DIR_KEY = "datax.plugin.dir";

    public static final String DATAX_PLUGIN_NAME_KEY = "datax.plugin.name";

    public static final String DATAX_VERSION_KEY = "datax.version";

    public static final String OPER_MODE_KEY = "datax.plugins.oper.mode";

    public static final String DATAX_HOME_DEFAULT = "/opt/plugins/datax";
    public static final String DATAX_VERSION_DEFAULT = "-5.1.4";
    public static final String DATA_PATH_DEFAULT = "/var/data";
    public static final String DEPLOY_DIR_DEFAULT = "/opt/plugins";
    public static final String DATAX_PLUGIN_DIR = "/mservice/lib/cus";
    public static final String DATAX_PLUGIN_NAME = "datax_plugins.zip";
    public static final String DATAX_PLUGIN_NAME_TAR = "datax_plugins.tar.gz";

    public static final String OPER_MODE_BY_JAVA = "java";

    public static final String OPER_MODE_BY_SHELL = "shell";

    /**
     * Maps each checked property key to its default; only keys present here are validated by
     * getProperty.
     */
    private static Map<String, String> needCheckPropMap = new HashMap<>();

    private static String getProperty(String key) {
        String property = System.getProperty(key);
        // A checked value is kept only if it is non-empty and matches PATH_REGEX. For example,
        // plugin.datax.home="/data/datax" is used, while "data/datax" (no leading slash) or an
        // unset property yields "/opt/plugins/datax".
        if(needCheckPropMap.containsKey(key)) {
            // 版本是 datax home 的后缀，不以 / 开头
            return !StringUtils.isEmpty(property) && Pattern.matches(PATH_REGEX, DATAX_VERSION_KEY.equals(key) ? "/" + property : property)
                    ? property : needCheckPropMap.get(key);
        }
        return property;
    }

    public static final String PATH_REGEX = "^\\/([\\w-_.\\d]+\\/?)+$";

    static {
        // The map must be filled before the fields below are initialized, because static
        // initializers run in textual order. Moving those fields above this block would skip
        // validation and return raw property values.
        needCheckPropMap.put(DATAX_HOME_KEY, DATAX_HOME_DEFAULT);
        needCheckPropMap.put(DATAX_VERSION_KEY, DATAX_VERSION_DEFAULT);
        needCheckPropMap.put(DATA_PATH_KEY, DATA_PATH_DEFAULT);
        needCheckPropMap.put(DEPLOY_DIR_KEY, DEPLOY_DIR_DEFAULT);
    }

    /**
     * With defaults this concatenates "/opt/plugins/datax" and "-5.1.4". A version of "6.0" is
     * checked as "/6.0" and gives "/opt/plugins/datax6.0".
     */
    public static final String DATAX_HOME = getProperty(DATAX_HOME_KEY) + getProperty(DATAX_VERSION_KEY);
    public static final String DATA_PATH = getProperty(DATA_PATH_KEY);
    public static final String DEPLOY_DIR = getProperty(DEPLOY_DIR_KEY);

    public static final String APP_NAME = System.getProperty("appName");

    public static final String CLUSTER_NAME = System.getProperty("clusterName");

    public static final String CONFIG_URL = System.getProperty("configUrl");

    /**
     * A missing clusterName or appName becomes the text "null" in the key. With c1 and a1, the key
     * is "c1.a1.dbcenter.sync.job.key".
     */
    public static final String JOB_LIST_CACHE_KEY = CLUSTER_NAME + "." + APP_NAME + ".dbcenter.sync.job.key";


    public static BigDecimal CPU_CONVERSION_MULTIPLE = new BigDecimal(5);

}
