// Stand-in for the Tencent Weibo sign-in and post service. There is no Weibo service here:
// signing in succeeds at once and is kept for the process, and a post is written to the log.
package com.sz.magazine.share;

import android.content.Context;
import android.util.Log;

import com.sz.magazine.more.AboutActivity;

public class TencentWeiboUtil {
	private static TencentWeiboUtil instance;
	private boolean signedIn;

	public static TencentWeiboUtil getInstance(Context context) {
		if (instance == null)
			instance = new TencentWeiboUtil();
		return instance;
	}

	/** Tells the listener at once whether a signed-in session exists. */
	public void initTencentWeibo(AboutActivity.WeiboListener listener) {
		listener.init(signedIn);
	}

	public void auth(AboutActivity.WeiboListener listener) {
		signedIn = true;
		listener.onResult();
	}

	public void addWeibo(String content, double longitude, double latitude, int syncflag, int compatibleflag) {
		Log.d("TencentWeiboUtil", "addWeibo: " + content);
	}
}
