/*
 * Base activity for the about screen: it gets the data manager in onCreate and reads the about
 * text through it, so getAboutInfo only works after onCreate has set mIDataServiceManager.
 */
package com.sz.magazine.more;

import android.os.Bundle;

import com.sz.magazine.base.BaseActivity;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;

import org.json.JSONException;

public class AboutDataActivity extends BaseActivity {
	
	/* package */IDataServiceManager mIDataServiceManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIDataServiceManager = DataServiceManagerImpl.getInstance(this);
	}
	
	/**
	 * 获得相关说明的数据
	 * 
	 * @return 相关说明，出错时为null
	 */
	public String getAboutInfo() {
		String data = null;
		try {
			// A JSONException is printed and leaves data null.
			data = mIDataServiceManager.getAboutInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
