package com.sz.magazine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.R;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;
import com.sz.magazine.detail.DetailActivity;
import com.sz.magazine.model.beans.RecommInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class BaseHomeActivityTest extends ServerTestCase {
	/** A right-to-left swipe across most of the screen, as a finger does it. */
	static void fling(BaseHomeActivity home) {
		// From x=300 to x=20 at height 200, a leftward drag of 280 px.
		swipe(home, 300, 20);
	}

	/** A swipe from x to x2 at one height, as a finger does it. */
	public static void swipe(BaseHomeActivity home, float x, float x2) {
		long t = SystemClock.uptimeMillis();
		// All three events share down time t; move and up follow 10 ms apart, so the gesture has a
		// speed and reads as a fling.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + x2) / 2, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 200, 0));
	}

	static void loadPrevious(BaseHomeActivity home, String issue) throws Exception {
		// Only a fling from the last page reaches the previous issue; from any other page it would
		// just turn the page.
		home.mViewPager.setCurrentItem(home.myAdapter.getCount() - 1);
		fling(home);
		// Waits for both the new issue id and the closed dialog, so the toast and later checks see
		// the finished load.
		assertTrue(StartApp.waitFor(() -> issue.equals(home.mId) && !home.dialogLoading.isShowing(), 10000));
		assertEquals("切换到第" + issue + "期", ShadowToast.getTextOfLatestToast());
	}

	/** Back from an item's detail: the tab activity is paused and resumed; it keeps its issue and page without loading again. */
	static void backFromDetail(BaseHomeActivity home, String issue, int page) throws Exception {
		// Pause then resume, the order Android calls them when the started detail activity is
		// closed.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertFalse(home.dialogLoading.isShowing());
		// Gives a load that the resume might start 300 ms to show up before the checks.
		StartApp.waitFor(() -> false, 300);
		assertEquals(issue, home.mId);
		assertEquals(page, home.mViewPager.getCurrentItem());
	}

	/** Three items a page with dots; a tap opens the item and coming back keeps the page; a fling past the last page goes one issue back. */
	@Test
	public void categoryPagesTapAndFlingBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchPage(1);
		// the first load is held back: a swipe before it ends does nothing
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		Order1Activity home = StartApp.startTab(main, Order1Activity.class);
		fling(home);
		// Later loads run at once again; only the first one stays queued in loads.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The first load is released only after the swipe, so the swipe met an empty pager.
		loads.runAll();
		StartApp.waitFor(() -> !home.dialogLoading.isShowing(), 10000);
		// Issue 3 fills two pages of three items, hence two dots, the first dark.
		assertEquals("3", home.mId);
		assertEquals(2, home.myAdapter.getCount());
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.layout_scr_bottom);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.dot_dark, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals("Kite day", ((TextView) home.mArrayListView.get(0).findViewById(R.id.text_title_right)).getText());
		assertEquals("Night market", ((TextView) home.mArrayListView.get(1).findViewById(R.id.text_title_top)).getText());

		home.mViewPager.setCurrentItem(1);
		home.mArrayListView.get(1).findViewById(R.id.layout_top).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Page 1's top item is the fourth overall at three a page, so DATA index 3 is the tapped
		// one.
		assertEquals(3, detail.getIntExtra("ID", -1));
		assertEquals("314", ((ArrayList<RecommInfo>) detail.getSerializableExtra("DATA")).get(3).id);
		backFromDetail(home, "3", 1);

		loadPrevious(home, "2");
		assertEquals("Night swimming", home.arrayListRecommInfo.get(0).title);
		backFromDetail(home, "2", 0);
		assertEquals("Night swimming", home.arrayListRecommInfo.get(0).title);
		// Issue 2 fits on one page.
		assertEquals(1, home.myAdapter.getCount());
		loadPrevious(home, "1");
		// Flinging past issue 1 only shows the toast; mId stays "1".
		fling(home);
		assertEquals("已经是第一期", ShadowToast.getTextOfLatestToast());
		assertEquals("1", home.mId);

		// an issue chosen elsewhere (the issue list) is loaded on return
		((MagazineApplication) home.getApplication()).gId = "3";
		// A resume alone, without a pause, picks up the application's gId and loads that issue.
		new Instrumentation().callActivityOnResume(home);
		assertTrue(StartApp.waitFor(() -> "3".equals(home.mId) && !home.dialogLoading.isShowing(), 10000));
	}
}
