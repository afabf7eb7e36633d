/*
 * Binds a list of ListInfo entries to rows showing a title, the creation text, a logo and download
 * or delete controls, and reacts to clicks on them. The row layout carries its ListInfo as its
 * tag, and both buttons carry the row's HoleView, so onClick can reach the entry and sibling views
 * from whichever view was clicked. A row whose "<id>.txt" exists in the files directory is marked
 * state 1 and offers delete; state 2 shows the progress bar instead of the info text. The context
 * must be a MoreMagazine, since image loading and row clicks cast it.
 */
package com.sz.magazine.recomm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.R;
import com.sz.magazine.loadingui.loadingActivity;
import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;
import com.sz.magazine.task.DeleteTask;
import com.sz.magazine.task.DownTask;
import com.sz.magazine.task.LoadMoreMagazineImageTask;
import com.sz.magazine.util.FileDirUtil;
import com.sz.magazine.util.ImageAsyncLoader;

import java.util.List;

public class ListAdapter extends BaseAdapter implements View.OnClickListener{

	private List<ListInfo> mList;

	private Context mContext;

	private LayoutInflater mInflater;
	private MagazineApplication mApp;

	private ImageAsyncLoader imageAsyncLoader;

	public ListAdapter(Context context, List<ListInfo> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// One loader per adapter, shared by every row it binds.
		imageAsyncLoader = new ImageAsyncLoader(1);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoleView holdView;
		ListInfo localToolsListInfo = (ListInfo) mList.get(position);
		System.out.println("RecommInfo = " + localToolsListInfo.title);
		// A new row is inflated on each call and convertView is not reused, so the holder is
		// rebuilt every time.
		convertView = mInflater.inflate(R.layout.item_comm_list, null);
		holdView = new HoleView();
		holdView.toolsImageView = (ImageView) convertView
				.findViewById(R.id.icon);
		holdView.toolsTextView = (TextView) convertView
				.findViewById(R.id.item_name);
		holdView.toolsTextViewInfo = (TextView) convertView
				.findViewById(R.id.item_info);
		holdView.toolsRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.item_toolslist_layout);
		holdView.progressBar = (ProgressBar) convertView.findViewById(R.id.item_progress);
		holdView.btnDownlaod=(ImageView) convertView.findViewById(R.id.btndownload);
		holdView.btnDelete=(ImageView) convertView.findViewById(R.id.btndelete);
		convertView.setTag(holdView);
		try {
			holdView.toolsTextView
					.setText(localToolsListInfo.title);
			holdView.toolsTextViewInfo
					.setText(localToolsListInfo.created);
			holdView.toolsRelativeLayout.setTag(localToolsListInfo);
			holdView.toolsRelativeLayout.setOnClickListener(this);
			holdView.btnDownlaod.setOnClickListener(this);
			holdView.btnDownlaod.setTag(holdView);
			holdView.btnDelete.setOnClickListener(this);
			holdView.btnDelete.setTag(holdView);
			
			// For example, id 42 with "<filesDir>/42.txt" present hides download, shows delete and
			// sets state to 1.
			if (FileDirUtil.fileExist(mContext.getFilesDir() + "/" + localToolsListInfo.id + ".txt")) {
				holdView.btnDownlaod.setVisibility(View.GONE);
				holdView.btnDelete.setVisibility(View.VISIBLE);
				holdView.iState=1;
				localToolsListInfo.state=1;
			}
			// State 2 is set by the download and delete clicks; while it holds, the row shows the
			// entry's stored progress and hides the download button, even after the row is
			// rebuilt.
			if (localToolsListInfo.state==2) {
				holdView.toolsTextViewInfo.setVisibility(View.GONE);	
				holdView.progressBar.setVisibility(View.VISIBLE);
				holdView.progressBar.setProgress(localToolsListInfo.progress);
				holdView.btnDownlaod.setVisibility(View.GONE);
			}
			
			// 使用异步加载图片
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable((MoreMagazine) mContext, "http://www.magazine.example/" + localToolsListInfo.logourl, new ImageAsyncLoader.ImageLoadCallback() {
				
				@Override
				public void imageLoaded(final Drawable drawable) {
					// The drawable is set only if both the view and the drawable are non-null, and
					// it is posted through a Handler created on the thread running this callback.
					if (holdView.toolsImageView != null && drawable != null) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								holdView.toolsImageView.setImageDrawable(drawable);
							}
						});
					}
				}
			});
			
			// A null return means the image is not available yet, so the t1 placeholder is shown
			// until the callback sets the real one.
			if (cacheDrawable == null) {
				holdView.toolsImageView.setImageResource(R.drawable.t1);
			} else {
				holdView.toolsImageView.setImageDrawable(cacheDrawable);
			}
			
		} catch (Exception e) {
			// Any failure while binding is printed, and the partly filled row is still returned.
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Log.d("ListAdapter", "Clicked");
		// Row click: records the entry id in the application's gId and starts
		// LoadMoreMagazineImageTask for that id.
		if (v.getId() == R.id.item_toolslist_layout) {
			ListInfo localToolsListInfo = (ListInfo)v.getTag();
			mApp=(MagazineApplication)((MoreMagazine)mContext).getApplication();
			mApp.gId = ((ListInfo) localToolsListInfo).id;
			LoadMoreMagazineImageTask deleteTask=new LoadMoreMagazineImageTask(mContext,((ListInfo) localToolsListInfo).id);
			deleteTask.execute();
			
		}
		else if (v.getId() == R.id.btndownload) {		
			Log.d("testaa", "aaaaa");
			// Switches the row to download mode at once and resets progress to 0; DownTask gets
			// the progress bar and the entry to update.
			HoleView holdView = (HoleView)v.getTag();
			holdView.toolsTextViewInfo.setVisibility(View.GONE);
			holdView.progressBar.setVisibility(View.VISIBLE);
			holdView.btnDownlaod.setVisibility(View.GONE);
			ListInfo localToolsListInfo = (ListInfo)holdView.toolsRelativeLayout.getTag();
			localToolsListInfo.state=2;
			localToolsListInfo.progress=0;
			DownTask downTask=new DownTask(mContext,localToolsListInfo.id,holdView.progressBar,localToolsListInfo);
			downTask.execute();

		}
		else {
			// Any other clicked view is treated as the delete button; it also sets state 2 and
			// progress 0 before DeleteTask receives the buttons, the info text and the entry.
			Log.d("testaa", "shanchu");
			HoleView holdView = (HoleView)v.getTag();
			ListInfo localToolsListInfo = (ListInfo)holdView.toolsRelativeLayout.getTag();
			localToolsListInfo.state=2;
			localToolsListInfo.progress=0;
			DeleteTask deleteTask=new DeleteTask(mContext,localToolsListInfo.id,holdView.btnDownlaod,holdView.btnDelete,holdView.toolsTextViewInfo,localToolsListInfo);
			deleteTask.execute();

		}
		
	}

	/**
	 * Holds one row's views and is stored as each button's tag.
	 */
	class HoleView {

		ImageView toolsImageView;
		ImageView toolsImageViewArray;
		TextView toolsTextView;
		TextView toolsTextViewInfo;
		RelativeLayout toolsRelativeLayout;
		ProgressBar progressBar;
		ImageView btnDownlaod;
		ImageView btnDelete;
		
		/**
		 * Set to 1 when the downloaded file exists.
		 */
		int iState;
		int iProgress;
	
	}

	/**
	 * Fetches the loading-image URL, downloads that image, then waits so that at least 3 seconds
	 * pass in total before starting loadingActivity.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				long timeNow = System.currentTimeMillis();
				IDataServiceManager mIDataServiceManager;
				mIDataServiceManager = DataServiceManagerImpl.getInstance(mContext);
				String imageUrl=mIDataServiceManager.getLoadImageInfo();
				imageAsyncLoader.downloadImageFromUrl(mContext, "http://www.magazine.example/"+imageUrl);

				long timeNow2 = System.currentTimeMillis();
				Log.d("sleep2", ""+(timeNow-timeNow2));
				// 至少停留3秒
				if(timeNow2 - timeNow < 3 * 1000)
				{
					// For example, after 1200 ms spent it sleeps 3000 + t - t2 = 1800 ms; after
					// 3000 ms or more it does not sleep.
					Thread.sleep(3 * 1000 + timeNow - timeNow2);
					Log.d("sleep", ""+(3 * 1000 + timeNow - timeNow2));
				}
			} catch (Exception e) {
				// Any exception skips the rest, including the wait, and onPostExecute still starts
				// loadingActivity.
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent activityIntent = new Intent(mContext, loadingActivity.class);
			mContext.startActivity(activityIntent);
		}

	}
}
