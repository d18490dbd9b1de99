package com.kingdee.bos.qing.common.distribute.zk;

/** Stand-in for Qing's ZKPwdDecoder: turns the password written in the ZooKeeper address into clear text. */
public interface ZKPwdDecoder {
    String decodePwd(String encodedPwd);
}
