/*
 * Keeps one in-memory tally of free memory and CPU for this JVM, filled from GetResourceUtil when
 * the singleton is first created. Starting a task subtracts from the tally through useResource.
 * The releaseResource overloads either add a task's share back or discard the tally and measure
 * again. Each change to the tally synchronizes on the singleton instance.
 */
package kd.bos.dmo.plugin.task.manager;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dmo.plugin.GetResourceUtil;
import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ResourceManager{
    private static Log logger = LogFactory.getLog(ResourceManager.class);
    private GetResourceUtil resourceUtil = new GetResourceUtil();
    /**
     * StartTaskManager compares this against memory in MB.
     */
    private long freeMemory;
    private double freeCPU ;
    /**
     * StartTaskManager reads this and re-measures only when the last measurement is more than
     * three minutes old.
     */
    private LocalDateTime lastInitDateTime;

    private ResourceManager() {
        initFreeResource();
    }

    public static ResourceManager getSingleton() {
        return ResourceManager.Inner.instance;
    }

    /**
     * The holder class is initialized on the first getSingleton call, and JVM class initialization
     * builds exactly one instance.
     */
    private static class Inner {
        private static final ResourceManager instance = new ResourceManager();
        private Inner() {
        }
    }

    public LocalDateTime getLastInitDateTime() {
        return lastInitDateTime;
    }

    private void initFreeResource(){
        resourceUtil.initCpuAndMem();
        this.freeMemory = resourceUtil.getMemory();
        this.freeCPU = resourceUtil.getCpuInfo();
        this.lastInitDateTime = LocalDateTime.now();
        logger.info("init resource, freeMemory={}, freeCpu={}, lastInitDateTime={}",freeMemory, freeCPU, lastInitDateTime);
    }
    public boolean hasEnoughResource(long needMemory,double needCPU){
        // Both memory and CPU must be enough; a need equal to the free amount counts as enough.
        return this.freeMemory >= needMemory && this.freeCPU >= needCPU;
    }
    public boolean hasEnoughResource(long needMemory,int threads){
        return hasEnoughResource(needMemory,convertThreadToDoubleCPU(threads));
    }

    private double convertThreadToDoubleCPU(int threads){
        // Divides the thread count by the conversion multiple, rounding half-up to four decimals;
        // with a multiple of 3, for example, 2 threads give 0.6667 CPU.
        return new BigDecimal(threads).divide(Constant.CPU_CONVERSION_MULTIPLE,4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns false and changes nothing when the need exceeds the free amounts.
     */
    public boolean useResource(long needMemory,int threads){
        if(hasEnoughResource(needMemory,threads)){
            synchronized (getSingleton()){
                this.freeMemory = this.freeMemory - needMemory;
                this.freeCPU = this.freeCPU - convertThreadToDoubleCPU(threads);
            }
            return true;
        }
        return false;
    }

    public boolean releaseResource(long releaseMemory,int threads){
        synchronized (getSingleton()){
                this.freeMemory += releaseMemory;
                this.freeCPU += convertThreadToDoubleCPU(threads);
                logger.info("release resource. release memory {}, release threads {}. free memory {}, free cpu {}",releaseMemory,threads,this.freeMemory,this.freeCPU);
        }
        return true;
    }

    /**
     * Replaces the running tally with fresh measurements and resets lastInitDateTime.
     */
    public boolean releaseResource(){
        synchronized (getSingleton()){
            initFreeResource();
        }
        return true;
    }

}
