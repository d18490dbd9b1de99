package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/** Stand-in for Cosmic's web API plug-in interface: the host hands each call's parameters to doCustomService. */
public interface IBillWebApiPlugin {
    ApiResult doCustomService(Map<String, Object> params);
}
