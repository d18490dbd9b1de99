/*
 * Reports available CPU cores and free memory in MB for this node. getCpuInfo and getMemory return
 * the dmo.cpu.core or dmo.memory.free system property when it is set. Otherwise they lazily call
 * initCpuAndMem, which reads the OS MXBean on Windows and elsewhere runs getCpuAndMem.sh and
 * parses its prefixed output lines. Results are kept in instance fields, which start at 4 cores
 * and 1024 MB.
 */
package kd.bos.dmo.plugin;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class GetResourceUtil {
    private static Log logger = LogFactory.getLog(GetResourceUtil.class);


    /**
     * 内存前缀
     */
    private static final String MEMORY_FLAG = "memory-free:";
    /**
     * cpu核前缀
     */
    private static final String CPU_FLAG = "cpu-core-num:";

    /**
     * Set true only after the script path completes; the Windows branch leaves it false, so each
     * call there probes the MXBean again.
     */
    private boolean isInitialized = false;

    // 剩余资源量
    private double cpuCoreNum = 4;
    /**
     * In MB, matching the conversions in initCpuAndMem.
     */
    private long freeMemory = 1024;

    public double getCpuCoreNum() {
        return cpuCoreNum;
    }

    public void setCpuCoreNum(double cpuCoreNum) {
        this.cpuCoreNum = cpuCoreNum;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    /**
     * 获取剩余cpu
     */
    public double getCpuInfo() {
        // 优先读取系统属性配置
        String cpuProperty = System.getProperty("dmo.cpu.core");
        if (StringUtils.isNotEmpty(cpuProperty)) {
            // The property is parsed on every call; a non-numeric value throws
            // NumberFormatException.
            return Double.parseDouble(cpuProperty);
        }
        if (!isInitialized) {
            initCpuAndMem();
        }
        return getCpuCoreNum();
    }

    /**
     * 获取剩余内存
     */
    public long getMemory() {
        // 优先读取系统属性配置
        String freeMemStr = System.getProperty("dmo.memory.free");
        if (StringUtils.isNotEmpty(freeMemStr)) {
            return Long.parseLong(freeMemStr);
        }
        if (!isInitialized) {
            initCpuAndMem();
        }
        return getFreeMemory();
    }


    /**
     * 初始化内存，cpu信息，只需要脚本获取一次
     */
    public void initCpuAndMem() {
        String osName = System.getProperty("os.name");
        logger.info("this system is {}", osName);
        if (osName != null && osName.toLowerCase().contains("win")) {
            OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            // Bytes divided by 1024*1024 gives MB, for example 8589934592 bytes becomes 8192.
            freeMemory = osmxb.getFreePhysicalMemorySize() / (1024 * 1024);
            cpuCoreNum = Runtime.getRuntime().availableProcessors();
        } else {
            String shellFileName = Constant.DEPLOY_DIR + File.separator + "shell" + File.separator + "getCpuAndMem.sh";
            logger.info("shellFileName : {}", shellFileName);
            File shellFile = new File(shellFileName);
            if (shellFile.exists()) {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[]{"sh", shellFileName});
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String cmdOutputStr;
                    while ((cmdOutputStr = bufferedReader.readLine()) != null) {
                        logger.info("script echo -- {}", cmdOutputStr);
                        // Expects lines such as "memory-free: 16384"; split(":") puts the text
                        // between the first and second colon at index 1, which is then trimmed.
                        if (cmdOutputStr.startsWith(MEMORY_FLAG)) {
                            // 解析memory-free:，获取剩余的内存
                            String[] memoryInfos = cmdOutputStr.split(":");
                            // 减去jvm的最大内存
                            long maxMemMb = Runtime.getRuntime()
                                    .maxMemory() / 1024 / 1024;
                            logger.info("jvm maxMemoryMb {}", maxMemMb);
                            // Subtracts the JVM's maximum heap, so 16384 free with a 4096 MB heap
                            // gives 12288. The result can be negative.
                            freeMemory = Long.parseLong(memoryInfos[1].trim()) - maxMemMb;
                            logger.info("free memory {}", freeMemory);
                        } else if (cmdOutputStr.startsWith(CPU_FLAG)) {
                            String[] cpuInfos = cmdOutputStr.split(":");
                            // Parsed as a double, so fractional core counts are accepted.
                            cpuCoreNum = Double.parseDouble(cpuInfos[1].trim());
                            logger.info("cpu core nums {}", cpuCoreNum);
                        }
                    }
                    process.waitFor();
                    isInitialized = true;
                } catch (IOException | InterruptedException e) {
                    // Only the message is logged. The fields keep their previous values and
                    // isInitialized stays false, so the next call runs the script again.
                    logger.error("get cpu and mem error : {}", e.getMessage());
                } finally {
                    if (process != null) {
                        // Destroyed in finally so the child process does not outlive this call.
                        process.destroy();
                    }
                }
            }
        }
    }
}
