/*
 * Asks the data service for the path of a loading image and downloads that image from the magazine
 * host on a worker thread. The MoreMagazine loading dialog is shown during the work. Afterwards
 * the dialog is dismissed and loadingActivity is started. The constructor's cast means the task
 * only works with a MoreMagazine context.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sz.magazine.loadingui.loadingActivity;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;
import com.sz.magazine.recomm.MoreMagazine;
import com.sz.magazine.util.ImageAsyncLoader;

import java.util.ArrayList;

public class LoadMoreMagazineImageTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "LoadMoreMagazineImageTask";
	private ImageAsyncLoader imageAsyncLoader;
	private int state = 0;

	private Context mContext = null;
	private MoreMagazine mActivity = null;
	private Dialog dialogLoading = null;
	private String mId;
	private ArrayList<RecommInfo> arrayListRecommInfo;
	
	public LoadMoreMagazineImageTask(Context context, String id) {

		mContext = context;
		mActivity = (MoreMagazine) mContext;
		dialogLoading = mActivity.dialogLoading;
		mId = id;
		imageAsyncLoader = new ImageAsyncLoader(0);

	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			IDataServiceManager mIDataServiceManager = DataServiceManagerImpl.getInstance(mContext);
			String imageUrl=  mIDataServiceManager.getLoadImageInfo();
			// The service returns a path that is joined to the host prefix. Any failure is only
			// printed.
			imageAsyncLoader.downloadImageFromUrl(mContext,("http://www.magazine-host.example/"+imageUrl));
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
		
		Intent activityIntent = new Intent(mContext, loadingActivity.class);
		// loadingActivity opens even when the download failed. The context is an Activity, so
		// starting it needs no new-task flag.
		mContext.startActivity(activityIntent);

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
