/*
 * Splash screen that shows a cached loading image, starts the Umeng update check, and runs a
 * background task that refreshes the push message and the loading image from the server. The task
 * stores the fetched push message on the application object for later screens and requests both
 * images through one ImageAsyncLoader. It also pads its run to at least three seconds. When it
 * finishes, the UI thread opens MainActivity and closes this screen, so Back never returns to the
 * splash.
 */
package com.sz.magazine.loadingui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.R;
import com.sz.magazine.model.daos.DataServiceConfigs;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;
import com.sz.magazine.util.FileDirUtil;
import com.sz.magazine.util.ImageAsyncLoader;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class loadingActivity extends Activity {
    private Context context;
	private ImageAsyncLoader imageAsyncLoader;
	private String loading_image_url;
	private MagazineApplication mApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.loading_layout);
		mApp = (MagazineApplication)getApplication();
		
		// The cached file is read synchronously on the UI thread; Drawable.createFromPath returns
		// null when the file is absent or cannot be decoded, and the layout's default image then
		// stays.
		final File file= new File(context.getCacheDir(), DataServiceConfigs.LOADINGIMAGE);
		Drawable image_drawable = null;
		image_drawable = Drawable.createFromPath(file.getAbsolutePath());
		ImageView tImageView = (ImageView)findViewById(R.id.welcome);
		if(image_drawable != null){
			tImageView.setImageDrawable(image_drawable);
		}

		imageAsyncLoader = new ImageAsyncLoader(1);
		UmengUpdateAgent.update(context); 
		
		// Result 1 is treated as success; any other code shows the network-failure toast.
		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {  
			@Override
			public void OnDownloadEnd(int result) {  
				if (result == 1) {
	            Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
				}else{
	            Toast.makeText(context, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
	    		 
			}  
		});
		LoadDataTask loaddatatask = new LoadDataTask();
		loaddatatask.execute();
	}
	
	@Override  
	public void onResume() {  
	    super.onResume();  
	    StatService.onResume(this);
	}  
	  
	@Override  
	public void onPause() {  
	    super.onPause();  
	    StatService.onPause(this);
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception is caught here, so onPostExecute still runs and the app never stays
			// on the splash screen.
			try {
				long size = FileDirUtil.getFileSize(context.getCacheDir());
				System.out.println("size="+size);
				long time_now=System.currentTimeMillis();
				FileDirUtil.delFileByTime(context.getCacheDir(), 10000000L);
				// Obtaining the manager also stores this context, which the data layer uses to
				// build its file paths.
				IDataServiceManager mIDataServiceManager = DataServiceManagerImpl.getInstance(context);
				/* 更新推送信息 */
				mApp.gPmi = mIDataServiceManager.getPopMessageInfo();
				/*加载推送图片*/

				if (mApp.gPmi != null) {
					// Only requested when the server returned a push message; imgsrc is a path
					// relative to HostName.
					String mess_url = DataServiceConfigs.HostName + "/" + mApp.gPmi.imgsrc;
					imageAsyncLoader.downloadImageFromUrl2(context,mess_url);
				}
				/* 更新加载图片 */
				String loading_image_uri = mIDataServiceManager.getLoadImageInfo();
				String mMessageURL = DataServiceConfigs.HostName + "/" + loading_image_uri; 
				imageAsyncLoader.downloadImageFromUrl(context,mMessageURL);
				
				long time_now2=System.currentTimeMillis();
				Log.d("sleep2", ""+(time_now-time_now2));
				// Pads the splash to at least 3000 ms from time_now: if the work took 1200 ms, it
				// sleeps 3000 + t0 - t1 = 1800 ms, and slower runs skip the sleep.
				if((time_now2-time_now)<3000){
					Thread.sleep(3000+time_now-time_now2);
					Log.d("sleep", ""+(3000+time_now-time_now2));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}	
		
		@Override  
	    protected void onPostExecute(Void result) {  
	        super.onPostExecute(result); 
	        // Runs on the UI thread after doInBackground returns; finish() keeps the splash out of
	        // the back stack.
	        Intent activityIntent=new Intent(loadingActivity.this,MainActivity.class); 
	        startActivity(activityIntent);
	        finish();
	    } 
	    
	}
	
}
