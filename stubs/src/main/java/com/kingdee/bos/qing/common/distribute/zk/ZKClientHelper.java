package com.kingdee.bos.qing.common.distribute.zk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Stand-in for Qing's ZKClientHelper: one started Curator client per ZooKeeper address. An address is
 * {@code host:port[,host:port...][/chroot][?user=NAME&password=ENCODED]}; the client connects to the hosts
 * without the chroot (lock paths are absolute, see ZKFactory.getZkRootPath) and, when a user and
 * password are given, authenticates by digest with the password passed through the decoder set here.
 */
public final class ZKClientHelper {
    private static final Map<String, CuratorFramework> CLIENTS = new HashMap<String, CuratorFramework>();
    private static volatile ZKPwdDecoder pwdDecoder;

    private ZKClientHelper() {
    }

    public static void setPwdDecoder(ZKPwdDecoder decoder) {
        pwdDecoder = decoder;
    }

    public static synchronized CuratorFramework getCuratorFramework(String address) {
        if (address == null || address.trim().isEmpty()) {
            throw new IllegalArgumentException("no ZooKeeper address (system property configUrl)");
        }
        CuratorFramework client = CLIENTS.get(address);
        if (client == null) {
            client = newClient(address);
            client.start();
            CLIENTS.put(address, client);
        }
        return client;
    }

    private static CuratorFramework newClient(String address) {
        int query = address.indexOf('?');
        String location = query < 0 ? address : address.substring(0, query);
        int slash = location.indexOf('/');
        String hosts = slash < 0 ? location : location.substring(0, slash);
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                .connectString(hosts)
                .retryPolicy(new ExponentialBackoffRetry(1000, 3));
        if (query >= 0) {
            Map<String, String> params = new HashMap<String, String>();
            for (String pair : address.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String user = params.get("user");
            String password = params.get("password");
            if (user != null && password != null) {
                ZKPwdDecoder decoder = pwdDecoder;
                String clear = decoder == null ? password : decoder.decodePwd(password);
                builder.authorization("digest", (user + ":" + clear).getBytes(StandardCharsets.UTF_8));
            }
        }
        return builder.build();
    }
}
