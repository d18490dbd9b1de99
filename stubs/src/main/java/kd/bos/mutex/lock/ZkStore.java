package kd.bos.mutex.lock;

/** Stand-in for Cosmic's ZkStore: the ZooKeeper address of the mservice, the system property configUrl. */
public final class ZkStore {
    public static final String ZK_ADDRESS = System.getProperty("configUrl");

    private ZkStore() {
    }
}
