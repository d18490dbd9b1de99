package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

/** Stand-in for Cosmic's UserService: the plug-in only creates it and hands it on. */
public class UserService implements IUserService {
    public UserService() {
    }
}
