// Stand-in for the Umeng update SDK: end of an update download (result 1 = success).
package com.umeng.update;

public interface UmengDownloadListener {
	public void OnDownloadEnd(int result);
}
