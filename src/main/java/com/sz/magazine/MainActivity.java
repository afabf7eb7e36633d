package com.sz.magazine;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.sz.magazine.recomm.RecommActivity;
import com.sz.magazine.view.Order1Activity;
import com.sz.magazine.view.Order2Activity;
import com.sz.magazine.view.Order3Activity;
import com.sz.magazine.view.Order4Activity;
import com.sz.magazine.view.Order5Activity;

/**
 * Main screen: tab 0 is the recommendation page, tabs 1 to 5 are the categories order1 to order5.
 */
public class MainActivity extends TabActivity {
	/**
	 * LABELS and PAGES are matched by index, so both arrays must keep the same length and order.
	 */
	private static final String[] LABELS = { "推荐", "生活", "家居", "汽车", "美食", "去处" };
	private static final Class<?>[] PAGES = { RecommActivity.class, Order1Activity.class,
			Order2Activity.class, Order3Activity.class, Order4Activity.class, Order5Activity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The tab index is the position in PAGES, which switchPage relies on: tab n is category
		// ordern for n from 1 to 5.
		for (int i = 0; i < PAGES.length; i++) {
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(LABELS[i])
					.setContent(new Intent(this, PAGES[i])));
		}
	}

	/**
	 * Shows tab page; a pop message's category number n selects category ordern.
	 */
	public void switchPage(int page) {
		getTabHost().setCurrentTab(page);
	}
}
