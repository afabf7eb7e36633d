/*
 * Shows the recommendation screen: a swipeable pager of recommendation images, a row of dot
 * indicators, and buttons for refresh, about and more magazines. RecommendTask fetches the data
 * for the application-wide id gId. The list is rebuilt on create, on resume when no list exists or
 * gId has changed, and when the refresh button is pressed. onRefreshPagesWitch turns
 * arrayListRecommInfo into page views, a fresh MyPagerAdapter and the indicators. MyPagerAdapter
 * reads the public fields arrayListRecommInfo and mtvupdatetime. A pushed message held by the
 * application is shown as a dialog before the first load.
 */
package com.sz.magazine.recomm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.R;
import com.sz.magazine.custom.CustomDialog;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.more.AboutActivity;
import com.sz.magazine.task.RecommendTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 推荐页
 */
public class RecommActivity extends RecommDataActivity {
	ArrayList<View> mArrayListView;

	private View itemListView;

	/**
	 * Public so MyPagerAdapter can read it through its context. It is null until data has been
	 * assigned.
	 */
	public ArrayList<RecommInfo> arrayListRecommInfo; // 存放推荐信息列表

	public ViewPager mViewPager; // 推荐滑动控件
	private ImageView imgCur; // 当前,未选状态的滑动点

	private Context mcontext;
	private RecommActivity mActivity;
	/**
	 * This is the gId used for the last load started. onResume compares it with the current gId to
	 * decide whether to reload.
	 */
	private String mId;
	private int m_init;
	private MagazineApplication mApp;

	private Button mbtnrefresh;// 手动刷新按钮
	private Button mbtnlistmaga;
	private Button mbtnabout;
	private TextView mtxtmore;
	private LinearLayout layoutBottom;
	private LayoutInflater inflater;

	public Dialog dialogLoading;
	public MyPagerAdapter myAdapter; // 推荐滑动适配器
	public TextView mtvupdatetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mcontext = this;
		mActivity = this;
		mId = "";
		m_init = 0;
		this.inflater = this.getLayoutInflater();
		// The loading dialog is only built here, not shown.
		View curDialogView = this.inflater.inflate(R.layout.loading, null);
		dialogLoading = new Dialog(this, R.style.Dialog);
		dialogLoading.setContentView(curDialogView);
		setContentView(R.layout.activity_recomm);

		initViews();
		System.out.println("RecommActivity onCreate");
		mApp = (MagazineApplication) getApplication(); // 读取本地配置
		// The id is copied once here. Refresh clicks reuse this copy, not a freshly read gId.
		mId = mApp.gId;
		// The pushed message dialog appears before the first fetch starts.
		popMessage();
		RecommendTask mRecommtask = new RecommendTask(RecommActivity.this, mId);
		mRecommtask.execute(); // 获取推荐信息
	}

	// 显示推送的消息
	private void popMessage() {
		// The dialog is shown only when a pushed message exists and its title is non-empty,
		// compared ignoring case.
		if (mApp.gPmi != null && !mApp.gPmi.title.equalsIgnoreCase("")) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(mApp.gPmi.content);
			builder.setTitle(mApp.gPmi.title);
			// The message image is expected as messageimg.png in the app's cache directory.
			builder.setImage(mcontext.getCacheDir() + "/messageimg.png");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The parent activity is cast to MainActivity, so this screen must be hosted
					// inside one.
					MainActivity mian = (MainActivity) mActivity.getParent();
					// The category string must parse as an int, or parseInt throws
					// NumberFormatException. For example, "2" switches to page 2.
					mian.switchPage(Integer.parseInt(mApp.gPmi.category));
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	@Override
	protected void onResume() {
		MagazineApplication mApp = (MagazineApplication) getApplication();
		String id = mApp.gId;
		Log.d("test", "mId=" + mId + ",id=" + id);
		// This reloads if nothing is loaded yet or if gId changed since the last load. For
		// example, mId "3" and gId "5" triggers a load and sets mId to "5".
		if (arrayListRecommInfo == null || !mId.equals(id)) {
			// No new task starts while the current loading dialog is showing.
			if (dialogLoading != null && !dialogLoading.isShowing()) {
				this.inflater = this.getLayoutInflater();
				View curDialogView = this.inflater.inflate(R.layout.loading, null);
				dialogLoading = new Dialog(this, R.style.Dialog);
				dialogLoading.setContentView(curDialogView);
				// mId is updated only when a reload actually starts, so a skipped reload is
				// retried on the next resume.
				mId = id;
				RecommendTask mRecommtask = new RecommendTask(RecommActivity.this, mId);
				mRecommtask.execute(); // 获取推荐信息
			}

		}
		super.onResume();
		// Analytics resume and pause calls are paired with the lifecycle callbacks.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	LayoutInflater mLayoutInflater;

	private LinearLayout.LayoutParams params;

	private void initViews() {
		mLayoutInflater = LayoutInflater.from(this);

		mArrayListView = new ArrayList<View>();

		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

		mtvupdatetime = (TextView) findViewById(R.id.contenttime);
		mbtnrefresh = (Button) findViewById(R.id.btnrefresh);
		mtxtmore = (TextView) findViewById(R.id.appmore);
		mbtnabout = (Button) findViewById(R.id.intro_btn);
		mbtnlistmaga = (Button) findViewById(R.id.listmaga_btn);

		// 添加关于按钮监听器
		mbtnabout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mcontext, AboutActivity.class);
				mcontext.startActivity(mIntent);
			}
		});

		// 添加列表监听器
		mbtnlistmaga.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mcontext, MoreMagazine.class);
				mcontext.startActivity(mIntent);
			}
		});
		// 添加刷新监听器
		mbtnrefresh.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("RecommActivity", "aaaa");
				// A new loading dialog replaces the public one each time before the task is
				// started.
				inflater = ((Activity) mcontext).getLayoutInflater();
				View curDialogView = inflater.inflate(R.layout.loading, null);
				dialogLoading = new Dialog(mcontext, R.style.Dialog);
				dialogLoading.setContentView(curDialogView);
				RecommendTask mRecommtask = new RecommendTask(RecommActivity.this.mcontext, mId);
				mRecommtask.execute(); // 获取推荐信息
			}
		});

		mtxtmore.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mcontext, MoreMagazine.class);
				mcontext.startActivity(mIntent);
			}
		});
	}

	private View addView() {
		View view = mLayoutInflater.inflate(R.layout.item_recomm_info, null);
		return view;
	}

	public void loadSortActivity() {
	}

	// 重新加载推荐页滑动
	public void onRefreshPagesWitch() {
		// This list object is handed to the new adapter below. Clearing it empties the old
		// adapter's views too.
		mArrayListView.clear();
		if (arrayListRecommInfo != null) {

			int max = arrayListRecommInfo.size();
			System.out.println("max=" + max);
			for (int i = 0; i < max; i++) {
				// One inflated item view per recommendation. For example, 3 items give 3 pages.
				mArrayListView.add(addView());
			}
			Log.d("11", "here");
			
			myAdapter = new MyPagerAdapter(mArrayListView, RecommActivity.this);
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			// Old page views are removed from the pager before the new adapter is attached.
			mViewPager.removeAllViews();
			mViewPager.setAdapter(myAdapter);
			mViewPager.setCurrentItem(0);
			
			myAdapter.notifyDataSetChanged();

			layoutBottom.removeAllViews();
			for (int i = 0; i < max; i++) {
				imgCur = new ImageView(RecommActivity.this);
				imgCur.setBackgroundResource(R.drawable.gray_img);
				// Dot ids start at 2012, so id 2012 is the first page's dot, which starts red.
				imgCur.setId(i + 2012);
				if (imgCur.getId() == 2012)
					imgCur.setBackgroundResource(R.drawable.red_img);
				layoutBottom.addView(imgCur);
			}
			// The listener reads arrayListRecommInfo when a page is selected, so the dot count
			// follows the list at that moment.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// 重建指示点，选中页为红色
					int max = arrayListRecommInfo.size();
					// The whole dot row is rebuilt on each selection. Selecting position 2 makes
					// the dot with id 2014 red and the others gray.
					layoutBottom.removeAllViews();
					for (int i = 0; i < max; i++) {
						imgCur = new ImageView(RecommActivity.this);
						imgCur.setBackgroundResource(R.drawable.gray_img);
						imgCur.setId(i + 2012);
						if (imgCur.getId() == position + 2012)
							imgCur.setBackgroundResource(R.drawable.red_img);
						layoutBottom.addView(imgCur);

					}

				}
			});
		} else {
			// With no data there is one empty page. The adapter's instantiateItem returns null for
			// it and adds nothing to the pager.
			mArrayListView.add(addView());
			myAdapter = new MyPagerAdapter(mArrayListView, RecommActivity.this);
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			mViewPager.setAdapter(myAdapter);

			mViewPager.setCurrentItem(0);
		}
	}
	
	/**
	 * A message with what == 1 puts the Bitmap from obj into the image of the page at index arg1.
	 * A null obj clears that image.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (mArrayListView != null && mArrayListView.size() != 0) {
					int position = msg.arg1;
					Bitmap cultivateBitmap = null;
					if (msg.obj == null) {
						cultivateBitmap = null;
					} else {
						cultivateBitmap = (Bitmap) msg.obj;
					}

					// arg1 must be a valid index into mArrayListView, or get throws.
					ImageView imgView = (ImageView) mArrayListView.get(position).findViewById(R.id.img_recomm);

					imgView.setImageBitmap(cultivateBitmap);

				}
				break;

			}
		}
	};
	
	public void onBackPressed() {
		// Back asks for confirmation, and the activity finishes only on the positive button.
		new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("真的要退出吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

}
