// Stand-in for the WeChat open SDK: the API object apps talk to WeChat through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean sendReq(SendMessageToWX.Req req);
}
