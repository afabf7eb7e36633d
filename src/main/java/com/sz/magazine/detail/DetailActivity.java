/*
 * Shows one recommended item as swipeable pages and lets the user share a link to the page on
 * screen. On every resume, onRefreshPagesWitch reads the item list and the selected index from the
 * launching Intent. It then inflates one page view per item count and hands them to
 * DetailPagerAdapter inside the ViewPager. The adapter reads arrayListRecommInfo and mid straight
 * from this activity, so both must be set before the pager builds its pages. A page-change
 * listener keeps iCurPage current. Both the plain-text share chooser and the WeChat webpage
 * message build their link from the item id and the one-based page number.
 */
package com.sz.magazine.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sz.magazine.R;
import com.sz.magazine.custom.SharePopupWindow;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DetailActivity extends DetailDataActivity {
	protected static final String TAG = "DetailActivity";
	/**
	 * Used both to create the WeChat API and to register the app before each send.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Context mContext;
	public ViewPager mViewPager;
	public ArrayList<RecommInfo> arrayListRecommInfo;
	private SharePopupWindow menuWindow;
	private LinearLayout.LayoutParams params;
	private LayoutInflater inflater;
	public DetailPagerAdapter myAdapter;
	ArrayList<View> mArrayListView;
    LayoutInflater mLayoutInflater;
    public Dialog dialogLoading;
    /**
     * Index of the shown item in arrayListRecommInfo, taken from the "ID" extra (default 0); the
     * adapter reads it too.
     */
    public int mid;
	private View itemListView;
	/**
	 * Zero-based index of the shown page; the share links add 1 to it.
	 */
	private int iCurPage;
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mContext = this;
        initViews();
		// The click reads arrayListRecommInfo and mid, which onRefreshPagesWitch fills in
		// onResume, so they are set before the user can press the button.
		Button btn2=(Button)findViewById(R.id.detail_share_btn);
        btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,mContext.getString(R.string.title_recommend));
				String id=arrayListRecommInfo.get(mid).id;
				// For example, id "42" with iCurPage 2 gives a link ending in id=42&t=0&p=3.
				String myurl="http://mag-host.example/index.php?op=m&ac=c&id="+ id + "&t=0&p=" + (iCurPage+1);
				intent.putExtra(Intent.EXTRA_TEXT,myurl);
				// The chooser is started with the new-task flag set on the inner send intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(Intent.createChooser(intent,mContext.getString(R.string.title_recommend)));
			}
		});
	}
	
	//友盟统计
	@Override
	protected void onResume() {
	  super.onResume();
	  MobclickAgent.onResume(this);
	  // Pages are rebuilt on every resume, so the list is read again, iCurPage goes back to 0 and
	  // a new adapter replaces the old one.
	  onRefreshPagesWitch();
	}

	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
	
	 private void initViews() {
        mLayoutInflater = LayoutInflater.from(this);
        mArrayListView = new ArrayList<View>();
        Button btn1=(Button)findViewById(R.id.detail_back_btn);
        btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.finish();
				
			}
		});
       
     }
	 
	/**
	 * Inflated with no parent so the adapter can add the view to the ViewPager later.
	 */
	private View addView() {
		return mLayoutInflater.inflate(R.layout.item_detail_info, null);
	}

	public void onRefreshPagesWitch() {
		mArrayListView.clear();
		iCurPage = 0;
		Intent intent = getIntent();
		arrayListRecommInfo = (ArrayList<RecommInfo>) intent.getSerializableExtra("DATA");
		mid = intent.getIntExtra("ID", 0);
		// cnt sets the page count; for example, cnt 3 builds three pages. The adapter indexes
		// content and big_pic by page, so both arrays need at least cnt entries. A cnt of 0 leaves
		// the pager empty.
		int max = arrayListRecommInfo.get(mid).cnt;
		Log.d("detail", "max="+max);
		for (int i = 0; i < max; i++) {
			mArrayListView.add(addView());
		}
		myAdapter = new DetailPagerAdapter(mArrayListView, this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(myAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				Log.d("k","onPageSelected --> "+arg0);
				// Tracks the shown page for the share links; the listener is replaced on each
				// refresh, which starts again at page 0.
				iCurPage = arg0;
			}
		});
	}
	/**
	 * Appends the current time in milliseconds to the type to make a transaction tag, so "webpage"
	 * at millisecond 1234 gives "webpage1234"; a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
	/**
	 * Closes the share popup before acting, then handles only the WeChat button; any other view id
	 * does nothing.
	 */
	private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_weixin:
						String id=arrayListRecommInfo.get(mid).id;
						Log.d(TAG, "http://mag-host.example/index.php?op=m&ac=c&id="+ id + "&t=0&p=" + (iCurPage+1));
						api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
						api.registerApp(APP_ID);
						WXWebpageObject webpage = new WXWebpageObject();
				        webpage.webpageUrl = "http://mag-host.example/index.php?op=m&ac=c&id="+ id + "&t=0&p=" + (iCurPage+1);
				        WXMediaMessage msg = new WXMediaMessage(webpage);
				        msg.title = "玩转深圳";
				        msg.description = getString(R.string.text_detail_recommend);
				        // The launcher icon is decoded and converted to bytes to serve as the
				        // message thumbnail.
				        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				        msg.thumbData = Util.bmpToByteArray(thumb, true);
				        SendMessageToWX.Req req = new SendMessageToWX.Req();
				        req.transaction = buildTransaction("webpage");
				        req.message = msg;
				        req.scene = 1;
				        api.sendReq(req);
				        break;
			default:
				break;
			}
			
		}
		
	};
	
}
