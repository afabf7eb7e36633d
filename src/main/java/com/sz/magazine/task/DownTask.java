/*
 * Downloads one issue for offline reading in two stages. The first stage fetches the recommend
 * data for the id; the second fetches five info lists named order1 to order5. For every entry in
 * each list it downloads the small picture and the cnt big pictures. Each saved path is collected,
 * one per line, into a list written to <filesDir>/<id>.txt, which DeleteTask later reads. Progress
 * runs from 0 to 100 and goes to both the ProgressBar and the ListInfo: the first stage covers 0
 * to 20, and each order list adds 16.
 */
package com.sz.magazine.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;
import com.sz.magazine.model.network.HttpResponse;
import com.sz.magazine.model.parse.JSONParser;
import com.sz.magazine.recomm.MoreMagazine;
import com.sz.magazine.util.FileDirUtil;
import com.sz.magazine.util.ImageAsyncLoader;

import java.util.ArrayList;

public class DownTask extends AsyncTask<Void, Integer, Integer> {

	private static final String TAG = "DownTask";

	private int state = 0;

	private Context mContext = null;
	private MoreMagazine mActivity = null;
	 private ProgressBar progressBar = null;
	private String mId;
	private ArrayList<RecommInfo> arrayListRecommInfo;
	private ImageAsyncLoader ial;
	/**
	 * This row item receives every progress value published, whether or not a ProgressBar was
	 * passed in.
	 */
	private ListInfo mListInfo;
	
	public DownTask(Context context, String id, ProgressBar progressBar, ListInfo listInfo) {

		mContext = context;
		mActivity = (MoreMagazine) mContext;
		this.progressBar = progressBar;

		mId = id;
		ial = new ImageAsyncLoader(0);	
		mListInfo = listInfo;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			System.out.println("here size,mid="+mId);
			// Paths of every file the download saves (responses and pictures), one per line,
			// ending with "OK"
			String downflag = "";
			IDataServiceManager mIDataServiceManager = DataServiceManagerImpl.getInstance(mContext);
			try{
				HttpResponse hr = mIDataServiceManager.getRecommData(mId);
				hr.getContent();
				// The list of saved paths names the response as <filesDir>/<id>.xml.
				downflag += mContext.getFilesDir() + "/" + mId + ".xml\n";
    			
    			JSONParser mJSONParser = JSONParser.getInstance();
    			ArrayList<RecommInfo> ari = mJSONParser.json2RecommInfoList(hr);
    			String url = "";
    			RecommInfo ri = new RecommInfo();
    			for(int i=0;i<ari.size();i++){
    				ri = ari.get(i);
    				url = ri.small_pic;
    				
    				url = "http://www.magazine-host.example/"+url;
        			ial.downloadFileFromUrl(mContext, url);
        			downflag += ImageAsyncLoader.getFileNameFromUrl(mContext, url);
        			downflag += "\n";
    				// Only the first cnt entries of big_pic are fetched.
    				for(int j=0;j<ri.cnt;j++){
    					url = ri.big_pic[j];
    					
    					url = "http://www.magazine-host.example/"+url;
            			ial.downloadFileFromUrl(mContext, url);	   
            			downflag += ImageAsyncLoader.getFileNameFromUrl(mContext, url);
            			downflag += "\n";
    				}
    				// Integer maths multiplies before dividing. For example, with 4 entries,
    				// finishing the second entry gives 20*2/4 = 10.
    				publishProgress(20*(i+1)/ari.size());
    			}
			}
			catch(Exception e){
				// A failure here skips the remaining pictures of this stage, but the order stage
				// below still runs.
				e.printStackTrace();
			}
			int k = 0;
			// This sets the bar to the stage boundary of 20 even when the list was empty or the
			// stage failed, since neither case publishes anything in the loop.
			publishProgress(20);
			try{	
				// k runs from 0 to 4, which requests order1 through order5.
				for(k=0;k<5;k++){
					HttpResponse hr = mIDataServiceManager.getInfoData("order"+(k+1),mId);
	    			hr.getContent();
	    			downflag += mContext.getFilesDir() + "/" + mId + "_order" + (k + 1) + ".xml\n";
	    			
	    			JSONParser mJSONParser = JSONParser.getInstance();
	    			ArrayList<RecommInfo> ari = mJSONParser.json2InfoList(hr,"order"+(k+1));
	    			String url = "";
	    			RecommInfo ri = new RecommInfo();
	    			for(int i=0;i<ari.size();i++){
	    				ri = ari.get(i);
	    				url = ri.small_pic;
	    				
	    				url = "http://www.magazine-host.example/"+url;
	        			ial.downloadFileFromUrl(mContext, url);
	        			downflag += ImageAsyncLoader.getFileNameFromUrl(mContext, url) + "\n";
	    				for(int j=0;j<ri.cnt;j++){
	    					url = ri.big_pic[j];
	    					
	    					url = "http://www.magazine-host.example/"+url;
	            			ial.downloadFileFromUrl(mContext, url);
	            			downflag += ImageAsyncLoader.getFileNameFromUrl(mContext, url) + "\n";
	    				}
	    				// For example, with k = 2, 3 entries and i = 0, this gives 20 + 32 +
	    				// 16*1/3 = 57.
	    				publishProgress(20+16*(k)+16*(i+1)/ari.size());
	    			}
	    			// After the last list (k = 4), this reaches 20 + 16*5 = 100.
	    			publishProgress(20+16*(k+1));
				}
			}
			catch(Exception e){
				// Because the loop sits inside this try, one failing order list also skips every
				// later one.
				e.printStackTrace();
			}
			
			// OK is appended whatever happened in the stages above.
			downflag += "OK";
			FileDirUtil.saveToFile(mContext.getFilesDir()+"/"+mId+".txt",downflag);
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	@Override
	protected void onPreExecute() {
		if(progressBar!=null)
			progressBar.setProgress(0);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {

		if(progressBar!=null)
			progressBar.setProgress(100);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		if(progressBar!=null)
			progressBar.setProgress(values[0]);
		// Exactly one value is published per call, so only values[0] is read.
		mListInfo.progress = values[0];
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}
}
