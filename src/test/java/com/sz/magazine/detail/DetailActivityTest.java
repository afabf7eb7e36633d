package com.sz.magazine.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sz.magazine.R;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailActivityTest extends ServerTestCase {
	static DetailActivity open(ArrayList<RecommInfo> list, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		return Robolectric.buildActivity(DetailActivity.class, intent.putExtra("DATA", list).putExtra("ID", id)).setup().get();
	}

	static int shown(View page, int id) {
		return page.findViewById(id).getVisibility();
	}

	/** A finger's tap where the view stands in the window, after the pending layout. */
	static void tap(DetailActivity detail, View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One page per picture with title and text; panels toggle on all pages, by their buttons too; links, share and back. */
	@Test
	public void pagesPanelsLinkShareAndBack() throws Exception {
		DataServiceManagerImpl data = DataServiceManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		ArrayList<RecommInfo> list = data.getInfoList("order3", ""); // 331, with a link
		list.addAll(data.getRecommInfoList("")); // 301, three pictures, no link
		DetailActivity detail = open(list, 1);
		assertEquals(3, detail.myAdapter.getCount());
		detail.mViewPager.setCurrentItem(2, false);
		for (int i = 0; i < 3; i++) {
			View page = detail.mArrayListView.get(i);
			assertEquals("Smart home guide", ((TextView) page.findViewById(R.id.detail_text1)).getText());
			assertEquals(list.get(1).content[i], ((TextView) page.findViewById(R.id.detail_text1_2)).getText());
			assertEquals(View.GONE, shown(page, R.id.btn_detail_more));
		}
		tap(detail, detail.mArrayListView.get(2).findViewById(R.id.detail_text_btn1));
		for (View page : detail.mArrayListView)
			assertTrue(shown(page, R.id.layout_content1) == View.GONE && shown(page, R.id.layout_content2) == View.VISIBLE);
		tap(detail, detail.mArrayListView.get(2).findViewById(R.id.detail_text_btn2));
		for (View page : detail.mArrayListView)
			assertTrue(shown(page, R.id.layout_content1) == View.VISIBLE && shown(page, R.id.layout_content2) == View.GONE);

		detail.findViewById(R.id.detail_share_btn).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://mag-host.example/index.php?op=m&ac=c&id=301&t=0&p=3",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// back from the chooser the pages start again at the first, and so does the link
		new Instrumentation().callActivityOnPause(detail);
		new Instrumentation().callActivityOnResume(detail);
		detail.findViewById(R.id.detail_share_btn).performClick();
		assertEquals(0, detail.mViewPager.getCurrentItem());
		assertEquals("http://mag-host.example/index.php?op=m&ac=c&id=301&t=0&p=1", ((Intent) shadowOf(detail).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		detail.findViewById(R.id.detail_back_btn).performClick();
		assertTrue(detail.isFinishing());

		DetailActivity linked = open(list, 0);
		View more = linked.mArrayListView.get(0).findViewById(R.id.btn_detail_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent view = shadowOf(linked).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.magazine.example/cars", view.getDataString());
	}
}
