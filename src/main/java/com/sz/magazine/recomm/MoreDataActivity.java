package com.sz.magazine.recomm;

import android.os.Bundle;

import com.sz.magazine.base.BaseActivity;
import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 往期列表接口
 */
public class MoreDataActivity extends BaseActivity {
	/**
	 * Set in onCreate; getListInfoList must not be called before that.
	 */
	IDataServiceManager mIDataServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIDataServiceManager = DataServiceManagerImpl.getInstance(this);
	}

	/**
	 * Returns null when loading or parsing fails, and callers must handle that case.
	 */
	public ArrayList<ListInfo> getListInfoList() {
		ArrayList<ListInfo> arrList = null;
		try {
			// Network and parse failures are handled alike: printed, and turned into the null
			// result.
			arrList = mIDataServiceManager.getMoreInfoList();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrList;
	}
}
