/*
 * Shows the about screen: the app version, text loaded by AboutTask, and buttons for going back,
 * sharing through the system chooser, checking for updates with UmengUpdateAgent and clearing the
 * cache directory. onCreate must run first, because it sets mContext and messageHandler, which the
 * click listeners and share callbacks read. Shares to WeChat and Tencent Weibo go through
 * itemsOnClick. After a Weibo post, a message with arg1 of 1 goes to messageHandler, which shows a
 * toast on the looper it was built with.
 */
package com.sz.magazine.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.magazine.R;
import com.sz.magazine.custom.SharePopupWindow;
import com.sz.magazine.share.TencentWeiboUtil;
import com.sz.magazine.task.AboutTask;
import com.sz.magazine.util.FileDirUtil;
import com.sz.magazine.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends AboutDataActivity{

	protected static final String TAG = "AboutActivity";
	/**
	 * Built in onCreate from the loading layout; it is public so code holding the activity can
	 * show or dismiss it.
	 */
	public Dialog dialogLoading;
	private LayoutInflater inflater;
	private Context mContext;
	
	TextView mTitleView;

	
	/**
	 * 注册腾讯微博监听者
	 */
	public class WeiboListener {
		/**
		 * Both callbacks are empty here, so each caller overrides just one: init to receive the
		 * validity flag, and onResult for the auth step.
		 */
		public void onResult() {
		}

		public void init(boolean isValid) {
		}
	}
	

	/**
	 * Handles the share popup buttons: each click first dismisses menuWindow, then picks the
	 * target by view id; any other id only dismisses.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_weixin:
				Log.d(TAG, "btn_weixin");
				// The app id is registered with the SDK before sending; a new IWXAPI is created on
				// each click and kept in api.
				String appid = "YOUR_WECHAT_APP_ID";
				api = WXAPIFactory.createWXAPI(mContext, appid, false);
				api.registerApp(appid);
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.magazine.example";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "玩转深圳";
				msg.description = getString(R.string.text_entry_recommend);
					// The launcher icon is turned into a byte array that is used as the message
					// thumbnail.
					Bitmap thumb = BitmapFactory.decodeResource(AboutActivity.this
							.getResources(), R.drawable.ic_launcher);
					msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// WXSceneTimeline posts to the timeline rather than to a single chat; the
				// transaction tag comes from buildTransaction.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);

				break;
			case R.id.btn_tengxun:
				// The init callback stores the validity result in mTxisValid; the check right
				// after reads that flag to choose between authorizing first and posting directly.
				TencentWeiboUtil.getInstance(mContext).initTencentWeibo(
						new WeiboListener() {
							@Override
							public void init(boolean isValid) {
								mTxisValid = isValid;
							}
						});
				// When not valid, the post and the success message wait for the auth callback;
				// otherwise they happen at once. Either way, arg1 = 1 makes messageHandler show
				// the success toast.
				if (!mTxisValid) {
					TencentWeiboUtil.getInstance(mContext).auth(
							new WeiboListener() {
								@Override
								public void onResult() {
									TencentWeiboUtil.getInstance(mContext)
											.addWeibo(
													mContext.getString(R.string.text_entry_recommend),
													0, 0, 0, 0);
									Message message = Message.obtain();
									message.arg1 = 1;
									messageHandler.sendMessage(message);
								}
							});
				} else {
					TencentWeiboUtil.getInstance(mContext).addWeibo(
							mContext.getString(R.string.text_entry_recommend),
							0, 0, 0, 0);
					Message message = Message.obtain();
					message.arg1 = 1;
					messageHandler.sendMessage(message);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Set by the Weibo init callback; it stays false until then, which leads to the auth path.
	 */
	boolean mTxisValid;
	public MessageHandler messageHandler;

	private TextView tvAboutInfo;
	/**
	 * Text shown by onRefreshPagesWitch; it is public so it can be filled from outside the
	 * activity.
	 */
	public String mAboutInfo;
	private TextView tvabout_version;

	public class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 of 1 means a Weibo post was sent and shows a toast; 2 is only logged; other
			// values are ignored.
			if (msg.arg1 == 1) {
				Log.d(TAG, "msg.arg1");
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 2) {
				Log.d(TAG, "msg.arg1==2");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		prepareView();
		mContext = this;
		// Built on the looper of the thread running onCreate, so handleMessage and its toast run
		// on that thread too.
		messageHandler = new MessageHandler(Looper.myLooper());
		inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.loading, null);
		dialogLoading = new Dialog(this, R.style.Dialog);
		dialogLoading.setContentView(view);
		tvAboutInfo = (TextView) findViewById(R.id.aboutinfo);
		tvabout_version = (TextView) findViewById(R.id.txt_about_version);
		// 设置版本号
		tvabout_version
				.setText("for android " + getAppVersionName(mContext));
		
		// Started only after the layout and the text views are set up; it is given this activity.
		AboutTask recommendTask = new AboutTask(this);
		recommendTask.execute();
		Button btn1 = (Button) findViewById(R.id.detail_back_btn);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		Button btn2 = (Button) findViewById(R.id.detail_share_btn);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shares a plain-text subject and body through the system chooser, with
				// FLAG_ACTIVITY_NEW_TASK set on the send intent.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");  
				intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.title_recommend));  
				intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.text_entry_recommend));
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.title_recommend)));  
			}

		});

		Button btnUpdate=(Button) findViewById(R.id.btn_upgrade);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.setUpdateOnlyWifi(false);     // 设定参数为false,就可以在非Wi-Fi情况下也进行更新检查。
				UmengUpdateAgent.update(AboutActivity.this);
				// The agent's own popup is turned off, so the listener below decides what to show.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				 UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					    @Override
					    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					        // Codes 0 (has update) and 2 (no Wi-Fi) both open the update dialog; 1
					        // and 3 show a toast; other codes do nothing.
					        switch (updateStatus) {
					        case 0: // has update
					        	UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);	
					        
					        	break;
					        case 1: // has no update
					            Toast.makeText(AboutActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
					            break;
					        case 2: // none wifi
					        	UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);	
					            break;
					        case 3: // time out
					            Toast.makeText(AboutActivity.this, "超时", Toast.LENGTH_SHORT).show();
					            break;
					        }
					    }
					});
				// Sets the Wi-Fi-only flag back to true once the check has been requested, undoing
				// the false set at the start of this handler.
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				
			}
		});
		
		Button btnCache=(Button) findViewById(R.id.btn_clearcache);
		btnCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 try {
						// Calls FileDirUtil.delFileByTime with 0 on the app cache directory; an
						// exception is only printed, and the success toast is shown either way.
						FileDirUtil.delFileByTime(mContext.getCacheDir(),0); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				 Toast.makeText(mContext, "已成功清除缓存", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private SharePopupWindow menuWindow;

	private void prepareView() {

	}

	public void onRefreshPagesWitch() {
		// Four leading spaces indent the text; a null mAboutInfo would show as "    null".
		tvAboutInfo.setText("    "+mAboutInfo);
	}


	private IWXAPI api;


	/**
	 * The type is prefixed to the millisecond count, e.g. "webpage" at 1234 ms gives
	 * "webpage1234"; a null type gives just "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns "" when the package lookup throws or versionName is null or empty, so the caller's
	 * text becomes "for android " with nothing after it.
	 */
	public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

}
