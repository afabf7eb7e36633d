// Stand-in for the WeChat open SDK: web page content of a shared message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
