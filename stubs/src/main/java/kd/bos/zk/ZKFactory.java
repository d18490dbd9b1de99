package kd.bos.zk;

/** Stand-in for Cosmic's ZKFactory: the root path of a ZooKeeper address. */
public final class ZKFactory {
    private ZKFactory() {
    }

    /**
     * The chroot of {@code host:port[,...][/chroot][?params]} with a trailing "/": "/kd/" for
     * "zk:2181/kd", "/" when the address has none (or is null).
     */
    public static String getZkRootPath(String address) {
        if (address == null) {
            return "/";
        }
        int query = address.indexOf('?');
        String location = query < 0 ? address : address.substring(0, query);
        int slash = location.indexOf('/');
        String root = slash < 0 ? "/" : location.substring(slash);
        return root.endsWith("/") ? root : root + "/";
    }
}
