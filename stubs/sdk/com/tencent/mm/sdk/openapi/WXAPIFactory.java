// Stand-in for the WeChat open SDK: WeChat is not installed here, so registering and sending
// both answer false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
