/*
 * Shows the list of magazines. onCreate builds the loading dialog, sets the layout, wires the back
 * button and starts MoreTask with this activity. onRefreshPagesWitch puts arrayListRecommInfo into
 * a new ListAdapter on the list view and does nothing while the list is still null.
 */
package com.sz.magazine.recomm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.R;
import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.task.MoreTask;
import com.sz.magazine.util.ImageAsyncLoader;

import java.util.ArrayList;

public class MoreMagazine extends MoreDataActivity {

	public Dialog dialogLoading;
	private LayoutInflater inflater;
	private MagazineApplication mApp;
	private Context mContext;
	/**
	 * Public so code holding the activity can fill it before onRefreshPagesWitch is called.
	 */
	public ArrayList<ListInfo> arrayListRecommInfo;
	ArrayList<View> mArrayListView;
	private ListView mToolsListView;
	LayoutInflater mLayoutInflater;

	private String mId;

	private ImageAsyncLoader imageAsyncLoader;
	public String m_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		mContext=this;
		mApp=(MagazineApplication)this.getApplication();
		mId="";
		inflater = getLayoutInflater();
		// The dialog is built before setContentView and is public, so code holding the activity
		// can show or dismiss it.
		View view = inflater.inflate(R.layout.loading, null);
		dialogLoading = new Dialog(this, R.style.Dialog);
		dialogLoading.setContentView(view);

		setContentView(R.layout.activity_more);
		initViews();
		System.out.println("MoreActivity onCreate");

		Button btn1=(Button) findViewById(R.id.detail_back_btn);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}


		});

		MoreTask recommendTask=new MoreTask(this);
		recommendTask.execute();  
	}
	private void initViews() {
		mLayoutInflater = LayoutInflater.from(this);
		mArrayListView = new ArrayList<View>();
	}

	public void onRefreshPagesWitch() {
		if (arrayListRecommInfo != null) {
			mToolsListView = (ListView) findViewById(R.id.listviewsearch);
			// A new adapter is made on each call, so every refresh rebuilds all rows from the
			// current list.
			ListAdapter mlistAdapter = new ListAdapter(this, arrayListRecommInfo);
			mToolsListView.setAdapter(mlistAdapter);
		}
	}


	/**
	 * Left empty, so results returned to this activity are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();  

	}



}
