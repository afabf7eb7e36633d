/*
 * Activity that only inflates the shared activity_comm layout when created and adds no further
 * behavior.
 */
package com.sz.magazine.channel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sz.magazine.R;

public class ChannelActivity extends Activity {
	TextView mTitleView;
	@Override	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm);
	}
	
}
