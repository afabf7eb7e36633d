/*
 * Fetches a RecommInfo list for a BaseHomeActivity on a worker thread, using the activity's
 * m_order and the id given to the constructor. The list goes into the activity's
 * arrayListRecommInfo, and the stage of the first entry becomes the activity's mId. The activity's
 * loading dialog is shown before the fetch and dismissed afterwards. Then onRefreshPagesWitch
 * redraws from those fields.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.view.BaseHomeActivity;

import java.util.ArrayList;

public class CommTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "CommTask";

	private int state = 0;

	private Context mContext = null;
	private BaseHomeActivity mActivity = null;
	private Dialog dialogLoading = null;
	private String mId;
	private ArrayList<RecommInfo> arrayListRecommInfo;
	
	public CommTask(Context context, String id) {

		mContext = context;
		mActivity = (BaseHomeActivity) mContext;
		dialogLoading = mActivity.dialogLoading;
		mId = id;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			System.out.println("here size,mid="+mId);
			// The returned collection is copied into a new ArrayList. If getInfoList throws, the
			// activity's list keeps its previous contents.
			mActivity.arrayListRecommInfo = new ArrayList<RecommInfo>(mActivity.getInfoList(mActivity.m_order, mId));
			System.out.println(mActivity.arrayListRecommInfo.size());
			// An empty list makes get(0) throw IndexOutOfBoundsException, which is caught. The new
			// empty list is already stored, but mId keeps its old value.
			mActivity.mId = mActivity.arrayListRecommInfo.get(0).stage;
				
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
