// Stand-in for the Umeng update SDK: result callback of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 update available, 1 no update, 2 not on Wi-Fi, 3 timed out. */
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
