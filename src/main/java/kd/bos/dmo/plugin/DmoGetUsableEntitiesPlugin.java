/*
 * Binds the inherited base plugin behaviour to the getUsableEntities service method name.
 */
package kd.bos.dmo.plugin;

/**
 * 获取可用实体的服务插件
 */
public class DmoGetUsableEntitiesPlugin extends AbstractDmoDBCenterPlugin {

    public static final String METHOD_NAME = "getUsableEntities";

    @Override
    protected String getDmoServiceMethodName() {
        return METHOD_NAME;
    }
}
