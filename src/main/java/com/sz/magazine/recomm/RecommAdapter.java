/*
 * Adapts one page-sized slice of a RecommInfo list. The constructor copies the items from index
 * page*SIZE up to, but not including, page*SIZE+SIZE, bounded by the data size. With SIZE 1, page
 * 3 gets only item 3, and a page past the end gets nothing. getView inflates a new gallery_item
 * every time, without reusing convertView or binding the item.
 */
package com.sz.magazine.recomm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.magazine.R;
import com.sz.magazine.model.beans.RecommInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐内容Adapter
 */
public class RecommAdapter extends BaseAdapter {

	private Context context;
	private List<RecommInfo> lstDate;

	public RecommAdapter(Context mContext, List<RecommInfo> data, int page) {
		this.context = mContext;

		lstDate = new ArrayList<RecommInfo>();

		for (int i = page * SIZE; i < data.size() && i < (page * SIZE + SIZE); i++) {
			lstDate.add(data.get(i));
		}

	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the index within the slice, not within the full data.
		return position;
	}

	public static final int SIZE = 1;
	private TextView txtName;
	private TextView txtAge;
	private TextView txtSex;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommInfo recommInfo = lstDate.get(position);
		convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
		return convertView;
	}

}
