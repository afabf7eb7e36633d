/*
 * Removes the downloaded files of one issue from a MoreMagazine row. It reads the list file
 * <filesDir>/<id>.txt, the same name DownTask writes its saved paths to, and deletes every path
 * listed in it. Then it deletes the list file itself. The loading dialog covers the work.
 * Afterwards the row's ListInfo and the three views passed in are switched back to the
 * not-downloaded look.
 */
package com.sz.magazine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.recomm.MoreMagazine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class DeleteTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "DeleteTask";

	private int state = 0;

	private Context mContext = null;
	private MoreMagazine mActivity = null;
	private Dialog dialogLoading = null;
	private String mId;
	private ArrayList<RecommInfo> arrayListRecommInfo;
	private ImageView mImageViewDown;
	private ImageView mImageViewDelete;
	private TextView mTextView;
	private ListInfo mListInfo;

	/**
	 * The views and listInfo belong to the row that was tapped. They are only touched in
	 * onPostExecute, on the UI thread.
	 */
	public DeleteTask(Context context, String id, ImageView imageViewDown, ImageView imageViewDelete, TextView textView, ListInfo listInfo) {

		mContext = context;
		mActivity = (MoreMagazine) mContext;
		dialogLoading = mActivity.dialogLoading;
		mId = id;
		mImageViewDown = imageViewDown;
		mImageViewDelete = imageViewDelete;
		mTextView = textView;
		mListInfo = listInfo;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			try {
				// Each line of the list file is the path of a downloaded file
				String fileName = mContext.getFilesDir()+"/"+mId+".txt";
				// A missing list file throws FileNotFoundException into the inner catch. In that
				// case nothing is deleted, but onPostExecute still resets the row.
				FileReader fr = new FileReader(fileName);
				
				BufferedReader br = new BufferedReader(fr);
				String s;

				while((s=br.readLine())!=null){
					File _file = new File(s);
					// File.delete returns false instead of throwing when a path is already gone,
					// so one missing entry does not stop the loop.
					_file.delete();
				}
				br.close();
				
				File f = new File(fileName);
				// The list file is deleted only after every line is read. If reading fails
				// partway, the list file stays on disk and a later run can read it again.
				f.delete();
				
				
			} catch (Exception e) {
				e.printStackTrace();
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
		// Puts the row and its item back into the not-downloaded state whether or not the files
		// were removed.
		mListInfo.state = 0;
		mImageViewDown.setVisibility(View.VISIBLE);
		mImageViewDelete.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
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
