/*
 * Loads the RecommInfo list for the given id for a RecommActivity on a worker thread. The list is
 * stored in that activity's arrayListRecommInfo while the activity's loading dialog is shown, and
 * onPostExecute then refreshes its pages. When the id is empty, the stage of the first entry is
 * also stored as gIdMax on the MagazineApplication, where other screens can read it.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.recomm.RecommActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "RecommendTask";

	private int state = 0;

	private Context mContext = null;
	private RecommActivity mActivity = null;
	private Dialog dialogLoading = null;
	private String mId;
	private ArrayList<RecommInfo> arrayListRecommInfo;
	
	public RecommendTask(Context context, String id) {

		mContext = context;
		// The cast throws ClassCastException unless the context is a RecommActivity.
		mActivity = (RecommActivity) mContext;
		dialogLoading = mActivity.dialogLoading;
		mId = id;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			// If getRecommInfoList throws, the activity's list keeps its previous contents.
			mActivity.arrayListRecommInfo = new ArrayList<RecommInfo>(mActivity.getRecommInfoList(mId));
			// A null id throws NullPointerException here, after the new list is already stored.
			// The exception is caught, so gIdMax is not set.
			if(mId.equalsIgnoreCase(""))
				((MagazineApplication)mActivity.getApplication()).gIdMax = mActivity.arrayListRecommInfo.get(0).stage;
			System.out.println(mActivity.arrayListRecommInfo.size());
			Iterator<RecommInfo> iterator = mActivity.arrayListRecommInfo.iterator();
			while(iterator.hasNext()){
				RecommInfo info = iterator.next();
			}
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
