package kd.bos.service;

/** Stand-in for Cosmic's TimeService: the plug-in only creates it and hands it on. */
public class TimeService implements ITimeService {
    public TimeService() {
    }
}
