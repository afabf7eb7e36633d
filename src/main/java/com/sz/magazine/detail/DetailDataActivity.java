/*
 * Activity layer that obtains the shared data service manager in onCreate and exposes the
 * recommendation list it returns for an empty argument. getRecommInfoList returns null when the
 * service throws JSONException, and it needs onCreate to have run first.
 */
package com.sz.magazine.detail;

import android.os.Bundle;

import com.sz.magazine.base.BaseActivity;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;

import java.util.ArrayList;

import org.json.JSONException;

public class DetailDataActivity extends BaseActivity {
	IDataServiceManager	mIDataServiceManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIDataServiceManager = DataServiceManagerImpl.getInstance(this);
	}
	
	/**
	 * The JSONException is only printed, so callers must handle a null result.
	 */
	public ArrayList<RecommInfo> getRecommInfoList(){
		ArrayList<RecommInfo> mListdData = null;
		try {
			mListdData = mIDataServiceManager.getRecommInfoList("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mListdData;
	}
	
}
