/*
 * Base activity that creates a data service manager in onCreate and exposes a lookup of
 * recommendation lists by id. Subclasses must call getRecommInfoList only after onCreate has run.
 */
package com.sz.magazine.recomm;

import android.os.Bundle;

import com.sz.magazine.base.BaseActivity;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 推荐列表接口
 */
public class RecommDataActivity extends BaseActivity {
	IDataServiceManager mIDataServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIDataServiceManager = DataServiceManagerImpl.getInstance(this);
	}

	public ArrayList<RecommInfo> getRecommInfoList(String id) {
		ArrayList<RecommInfo> arrList = null;
		try {
			// If a JSONException occurs, it is printed and the method returns null rather than an
			// empty list.
			arrList = mIDataServiceManager.getRecommInfoList(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrList;
	}
}
