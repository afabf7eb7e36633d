/*
 * PagerAdapter over a fixed list of pre-inflated page views that fills each page when the pager
 * asks for it. Each page shows the current DetailActivity item (its mid index): the title twice,
 * the content text for that page index and the big_pic image for that page index. Images load
 * asynchronously, and a placeholder shows until the loader delivers one. Tapping either frame
 * switches the two content layouts on every page at once. The context passed in must be a
 * DetailActivity, since it is cast to one throughout.
 */
package com.sz.magazine.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.magazine.R;
import com.sz.magazine.util.ImageAsyncLoader;
import com.sz.magazine.util.ImageAsyncLoader.ImageLoadCallback;

import java.util.List;

public class DetailPagerAdapter extends PagerAdapter {
	private static final String	TAG		= "MyPagerAdapter";
	public List<View>			mListViews;
	public Context mcontext;
	private ImageAsyncLoader imageAsyncLoader;

	public DetailPagerAdapter(List<View> mListViews,Context context) {
		this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		mcontext=context;
	    imageAsyncLoader = new ImageAsyncLoader(1);
	}

	/**
	 * The view is only detached from the pager; it stays in mListViews so instantiateItem can add
	 * it again.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(mListViews.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	/**
	 * Runs each time a page is attached, so its texts, image and listeners are set again on every
	 * re-attach.
	 */
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		Log.d(TAG, "instantiateItem" + arg1+"mid="+((DetailActivity) mcontext).mid);
		final ImageView imageview=(ImageView) mListViews.get(arg1).findViewById(R.id.img_detail);
		Button button=(Button) mListViews.get(arg1).findViewById(R.id.detail_text_btn1);
		final TextView textview=(TextView)mListViews.get(arg1).findViewById(R.id.detail_text1);
		final TextView textview1_2=(TextView)mListViews.get(arg1).findViewById(R.id.detail_text1_2);
		final View viewlayout1=mListViews.get(arg1).findViewById(R.id.detail_framelayout1);
		Button button1=(Button) mListViews.get(arg1).findViewById(R.id.detail_text_btn2);
		final TextView textview2=(TextView)mListViews.get(arg1).findViewById(R.id.detail_text2);
		final View viewlayout2=mListViews.get(arg1).findViewById(R.id.detail_framelayout2);
		Button btn3=(Button) mListViews.get(arg1).findViewById(R.id.btn_detail_more);
		textview.setText(((DetailActivity)mcontext).arrayListRecommInfo.get(((DetailActivity) mcontext).mid).title);
		textview2.setText(((DetailActivity)mcontext).arrayListRecommInfo.get(((DetailActivity) mcontext).mid).title);
		// The page index picks the text, so content needs at least as many entries as there are
		// pages.
		textview1_2.setText(((DetailActivity)mcontext).arrayListRecommInfo.get(((DetailActivity) mcontext).mid).content[arg1]);
		final String href_url = ((DetailActivity)mcontext).arrayListRecommInfo.get(((DetailActivity) mcontext).mid).href_url;
		// The "more" button shows only for a non-null, non-empty href_url; tapping it opens that
		// URL in an ACTION_VIEW activity.
		if (href_url !=null && !href_url.equalsIgnoreCase(""))
		{
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
    			    Uri uri = Uri.parse(href_url);
    			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			    mcontext.startActivity(intent);
				}
			});
		
		}else
		{
			btn3.setVisibility(View.GONE);
			
		}
		// The screen width is read here only to be printed.
		DisplayMetrics metric = new DisplayMetrics();
		((DetailActivity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w = metric.widthPixels;
		System.out.println("w=" + w);
		
		// A non-null return is shown at once; otherwise the t1 placeholder stays until imageLoaded
		// posts the drawable. That Handler is created on whichever thread calls imageLoaded, so
		// that thread needs a Looper.
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable((DetailActivity) mcontext,"http://www.mag-host.example/"+ ((DetailActivity)mcontext).arrayListRecommInfo.get(((DetailActivity) mcontext).mid).big_pic[arg1],new ImageLoadCallback(){
				@Override
				public void imageLoaded(final Drawable imageDrawable)  {
					if(imageview != null && imageDrawable != null){
						new Handler().post(new Runnable() {						
								@Override
								public void run() {
									imageview.setImageDrawable(imageDrawable);}
							});
						}
					}
			});
		if (cacheDrawable==null){
			imageview.setImageResource(R.drawable.t1);
		}else{
			imageview.setImageDrawable(cacheDrawable);
			}
		// Changes every page in the list, attached or not, and nothing resets visibility on
		// re-attach, so the chosen layout stays the same across all pages.
		viewlayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("111","222");
				 for(int i=0;i<mListViews.size();i++){
					mListViews.get(i).findViewById(R.id.layout_content1).setVisibility(View.GONE);	
					mListViews.get(i).findViewById(R.id.layout_content2).setVisibility(View.VISIBLE);	
				}
			}
		});
		viewlayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("111","333");
				 for(int i=0;i<mListViews.size();i++){
					 mListViews.get(i).findViewById(R.id.layout_content2).setVisibility(View.GONE);	
					 mListViews.get(i).findViewById(R.id.layout_content1).setVisibility(View.VISIBLE);	
				}
			}
		});
		((ViewPager) arg0).addView(mListViews.get(arg1), 0);
		return mListViews.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == (arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * No adapter state is saved, so restoreState has nothing to read.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
