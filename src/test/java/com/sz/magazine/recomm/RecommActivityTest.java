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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecommActivityTest extends ServerTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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

		// a newer issue of two items is published while the third page is shown
		server.stop(0);
		File data = tmp.newFolder();
		for (File f : new File("stubs/data/magazine").listFiles())
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		Files.createSymbolicLink(new File(data, "pics").toPath(), new File("stubs/data/magazine/pics").getAbsoluteFile().toPath());
		Files.write(new File(data, "issue4.txt").toPath(), List.of("issue Autumn 2013|pics/logo3.png|2013-10-01",
				"magazine 401|Harvest|pics/red.png||pics/red.png|Apples.", "magazine 402|Rain gear|pics/blue.png||pics/blue.png|Umbrellas."));
		server = StartApp.startServer(data);
		MyPagerAdapter before = recomm.myAdapter;
		recomm.findViewById(R.id.btnrefresh).performClick();
		assertTrue(StartApp.waitFor(() -> recomm.myAdapter != before && !recomm.dialogLoading.isShowing(), 10000));
		assertEquals(2, recomm.myAdapter.getCount());
		assertEquals("Harvest", recomm.arrayListRecommInfo.get(0).title);
		assertEquals(recomm.mArrayListView.size(), recomm.mViewPager.getChildCount());
		assertTrue(recomm.mArrayListView.contains(recomm.mViewPager.getChildAt(0)));
		assertEquals(2, ((ViewGroup) recomm.findViewById(R.id.layout_scr_bottom)).getChildCount());
		assertTrue(selected(recomm, 0) && !selected(recomm, 1));

		// the issue is cut down to one item: its single page is built again on the next refresh
		Files.write(new File(data, "issue4.txt").toPath(), List.of("issue Autumn 2013|pics/logo3.png|2013-10-01",
				"magazine 401|Harvest|pics/red.png||pics/red.png|Apples."));
		MyPagerAdapter twoPages = recomm.myAdapter;
		recomm.findViewById(R.id.btnrefresh).performClick();
		assertTrue(StartApp.waitFor(() -> recomm.myAdapter != twoPages && !recomm.dialogLoading.isShowing(), 10000));
		assertEquals(1, recomm.myAdapter.getCount());
		assertEquals(1, recomm.mViewPager.getChildCount());

		recomm.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(recomm.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recomm.isFinishing());
	}
}
