/*
 * Returns the local host IP reported by NetUtil, and throws UnknownHostException when
 * StringUtils.isEmpty reports that address empty.
 */
package kd.bos.dmo.plugin.util;

import com.kingdee.bos.qing.util.NetUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.net.UnknownHostException;

public class MachineInfoUtil {
    public static String getHostAddress() throws UnknownHostException {
        String ip = NetUtil.getLocalHostIp();
        if (StringUtils.isEmpty(ip)) {
            throw new UnknownHostException();
        }
        return ip;
    }
}
