/*
 * Holds DataX deployment settings: the install path and the temporary folder for its zip packages,
 * both as plain mutable properties.
 */
package kd.bos.dmo.plugin.model;

public class DataXDeployConfig {

    /**
     * DataX部署路径
     */
    private String deployPath;

    /**
     * DataX 压缩包存放临时文件夹
     */
    private String pkgTmpDir;

    public String getDeployPath() {
        return deployPath;
    }

    public void setDeployPath(String deployPath) {
        this.deployPath = deployPath;
    }

    public String getPkgTmpDir() {
        return pkgTmpDir;
    }

    public void setPkgTmpDir(String pkgTmpDir) {
        this.pkgTmpDir = pkgTmpDir;
    }
}
