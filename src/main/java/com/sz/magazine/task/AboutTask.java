/*
 * Loads the about information for an AboutActivity on a worker thread while that activity's
 * loading dialog is shown. When loading ends, it hides the dialog and asks the activity to refresh
 * its pages. The task reads no result of its own. doInBackground writes straight into the
 * activity's mAboutInfo field, and onRefreshPagesWitch then reads that field on the UI thread.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sz.magazine.more.AboutActivity;

public class AboutTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "RecommendTask";

	private int state = 0;

	private Context mContext = null;
	private AboutActivity mActivity = null;
	private Dialog dialogLoading = null;
	private String mId;


	public AboutTask(Context context) {

		mContext = context;
		// The cast throws ClassCastException unless the task is built from an AboutActivity. That
		// activity's dialogLoading is read once, here.
		mActivity = (AboutActivity) mContext;
		dialogLoading = ((AboutActivity)mContext).dialogLoading;

	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			// A failure is only printed. mAboutInfo then keeps its previous value, and
			// onPostExecute still runs the refresh.
			mActivity.mAboutInfo = mActivity.getAboutInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	@Override
	protected void onPreExecute() {
		if (dialogLoading != null && !dialogLoading.isShowing()) {
			dialogLoading.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}

		mActivity.onRefreshPagesWitch();
	}

	@Override
	protected void onProgressUpdate(Void... values) {

		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}
}
