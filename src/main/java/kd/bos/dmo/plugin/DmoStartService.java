package kd.bos.dmo.plugin;

import kd.bos.framework.lifecycle.Service;

/**
 * Hooks the module into the framework lifecycle: start delegates to initializeOnStart and stop to
 * shutdownOnStop. isStarted reports true regardless of DmoInitializeHelper's flag.
 */
public class DmoStartService implements Service {
    @Override
    public String getName() {
        return "dmostartservice";
    }

    @Override
    public void start() {
        DmoInitializeHelper.initializeOnStart();
    }

    @Override
    public void stop() {
        DmoInitializeHelper.shutdownOnStop();
    }

    @Override
    public boolean isStarted() {
        return true;
    }


}
