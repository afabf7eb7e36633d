// Stand-in for the Umeng update SDK (UmengUpdateAgent). There is no update server here, so every
// check ends with "no update" (status 1); like the real agent it answers later, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;

	/** The listener set when the answer arrives gets it, even if set after this call. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateListener != null)
					updateListener.onUpdateReturned(1, null);
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	// No update is ever found, so nothing is downloaded or shown and these settings change nothing.
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
