/*
 * Loads the list of ListInfo items for MoreMagazine on a worker thread. The list is stored in that
 * activity's arrayListRecommInfo while its loading dialog is shown. onPostExecute then hides the
 * dialog and calls onRefreshPagesWitch, which reads the stored list on the UI thread.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.recomm.MoreMagazine;

import java.util.ArrayList;

public class MoreTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "MoreTask";

	private int state = 0;

	private Context mContext = null;
	private MoreMagazine mActivity = null;
	private Dialog dialogLoading = null;
	
	private ArrayList<ListInfo> arrayListRecommInfo;
	
	public MoreTask(Context context) {

		mContext = context;
		// The cast throws ClassCastException unless the context is a MoreMagazine.
		mActivity = (MoreMagazine) mContext;
		dialogLoading = mActivity.dialogLoading;

	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			// The result is copied into a new ArrayList. If getListInfoList throws, or returns
			// null so that the copy throws NullPointerException, the field keeps its previous list
			// and the refresh still runs.
			mActivity.arrayListRecommInfo = new ArrayList<ListInfo>(mActivity.getListInfoList());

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
