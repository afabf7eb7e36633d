/*
 * Supplies the recommendation ViewPager with page views that were inflated in advance, one per
 * entry in the hosting RecommActivity's recommendation list. The context passed in is cast to
 * RecommActivity throughout. Its public arrayListRecommInfo and mtvupdatetime fields are read and
 * written directly. When a page is instantiated, its image is loaded through a shared
 * ImageAsyncLoader, the update-time label is stamped, and a click handler is attached that opens
 * DetailActivity. getItemPosition always returns POSITION_NONE, so each notifyDataSetChanged
 * rebuilds every page.
 */
package com.sz.magazine.recomm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sz.magazine.R;
import com.sz.magazine.detail.DetailActivity;
import com.sz.magazine.util.ImageAsyncLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 推荐页Adapter
 */
public class MyPagerAdapter extends PagerAdapter {
	private final static String TAG = "MyPagerAdapter";
	public List<View> mListViews;
	public Context mcontext;

	public MyPagerAdapter(List<View> mListViews, Context context) {
		this.mListViews = mListViews;
		mcontext = context;
		// One loader instance is shared by all pages of this adapter, so its cache lasts as long
		// as the adapter does.
		imageAsyncLoader = new ImageAsyncLoader(0);// 加载图片，可缓存，异步加载
	}
	
	private ImageAsyncLoader imageAsyncLoader;

	/**
	 * 销毁所在位置的滑动图片
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

	/**
	 * 获取滑动图片的数目 Return the number of views available.
	 */
	@Override
	public int getCount() {
		// The count follows the view list, not the info list. onRefreshPagesWitch builds one view
		// per info item, or one placeholder view when the list is null.
		return mListViews.size();
	}

	/**
	 * Create the page for the given position. 返回实例化宫格
	 */
	@Override
	public Object instantiateItem(View arg0, final int position) {
		// position indexes mListViews, and listIndex indexes the info list. Both are the same
		// number here.
		int listIndex = position ;
		// 为空时不指定图片
		if (((RecommActivity) mcontext).arrayListRecommInfo == null) {
			// With no data, no view is added to the pager, and null becomes the page key.
			return null;
		} else {
			final ImageView imageview = (ImageView) mListViews.get(position).findViewById(R.id.img_recomm);
			// If there are more views than info items, this skips the image and the timestamp. The
			// click listener is still attached, and the view is still added.
			if (((RecommActivity) mcontext).arrayListRecommInfo.size() > listIndex) {
				// The label shows when this page was instantiated, not when the data was fetched.
				// Every page creation overwrites it.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				((RecommActivity) mcontext).mtvupdatetime.setText("更新时间：" + str);

				// 异步加载图片
				Log.d("img", "http://www.magazine-images.example/" + ((RecommActivity)mcontext).arrayListRecommInfo.get(listIndex).small_pic);
				// A non-null return is used at once as the cached image. On a null return, the
				// callback below supplies the drawable later.
				Drawable cacheImage = imageAsyncLoader
						.loadDrawable((RecommActivity) mcontext, "http://www.magazine-images.example/"
								+ ((RecommActivity)mcontext).arrayListRecommInfo.get(listIndex).small_pic,
								new ImageAsyncLoader.ImageLoadCallback() {
									@Override
									public void imageLoaded(final Drawable imageDrawable) {
										if (imageview != null) {
											if (imageDrawable != null) {
												// new Handler() binds to the looper of whichever
												// thread runs this callback. The drawable is set
												// from that thread's queue.
												new Handler().post(new Runnable() {
													@Override
													public void run() {
														imageview.setImageDrawable(imageDrawable);
													}
												});
											}
										}
									}
								});
				if (cacheImage == null) {
					// The placeholder stays until the callback posts the loaded drawable.
					imageview.setImageResource(R.drawable.t1);// 第一次设置默认图片
				} else {
					imageview.setImageDrawable(cacheImage);
				}
			}
			final int pos = position;
			// The listener captures pos. It sends the whole info list as "DATA" and the page index
			// as "ID", so DetailActivity can start at that entry.
			mListViews.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(mcontext, DetailActivity.class);
					intent.putExtra("DATA", ((RecommActivity) mcontext).arrayListRecommInfo);
					intent.putExtra("ID", pos);
					((RecommActivity) mcontext).startActivity(intent);
				}
			});
			((ViewPager) arg0).addView(mListViews.get(position), 0);
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return mListViews.get(position);
		}
	}

	/** 是否与当前要显示的对象相同: 直接返回参数view == object */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are never reused across updates; all of them are destroyed and recreated.
		return POSITION_NONE;
	}
	
	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}

}
