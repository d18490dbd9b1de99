package kd.bos.service;

/** Stand-in for Cosmic's ITimeService: the plug-in only hands it on, never calls it. */
public interface ITimeService {
}
