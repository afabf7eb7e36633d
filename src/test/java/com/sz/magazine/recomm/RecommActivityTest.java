package com.sz.magazine.recomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.R;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecommActivityTest extends ServerTestCase {
	/** Dot i of the row: true if drawn selected (red). */
	static boolean selected(RecommActivity recomm, int i) {
		ViewGroup dots = (ViewGroup) recomm.findViewById(R.id.layout_scr_bottom);
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.red_img;
	}

	/** The newest issue's items as pages with their pictures and dots; refresh loads again; Back asks first. */
	@Test
	public void newestIssuePagesRefreshAndBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecommActivity recomm = StartApp.startTab(main, RecommActivity.class);
		StartApp.waitFor(() -> !recomm.dialogLoading.isShowing(), 10000);
		assertEquals(4, recomm.myAdapter.getCount());
		assertEquals("Smart home guide", recomm.arrayListRecommInfo.get(0).title);
		assertEquals("3", ((MagazineApplication) recomm.getApplication()).gIdMax);
		assertEquals(4, ((ViewGroup) recomm.findViewById(R.id.layout_scr_bottom)).getChildCount());
		assertTrue(selected(recomm, 0) && !selected(recomm, 1));
		assertTrue(recomm.mtvupdatetime.getText().toString().startsWith("更新时间："));
		ImageView picture = (ImageView) recomm.mArrayListView.get(0).findViewById(R.id.img_recomm);
		assertTrue(StartApp.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16, 5000));
		recomm.mViewPager.setCurrentItem(2);
		assertTrue(selected(recomm, 2) && !selected(recomm, 0));

		MyPagerAdapter before = recomm.myAdapter;
		recomm.findViewById(R.id.btnrefresh).performClick();
		assertTrue(StartApp.waitFor(() -> recomm.myAdapter != before && !recomm.dialogLoading.isShowing(), 10000));
		assertEquals(4, recomm.myAdapter.getCount());

		recomm.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(recomm.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recomm.isFinishing());
	}
}
