package com.sz.magazine.recomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.R;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;
import com.sz.magazine.loadingui.loadingActivity;
import com.sz.magazine.view.Order1Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreMagazineTest extends ServerTestCase {
	static MoreMagazine open() throws Exception {
		MoreMagazine more = Robolectric.buildActivity(MoreMagazine.class).setup().get();
		assertTrue(StartApp.waitFor(() -> !more.dialogLoading.isShowing() && ((ListView) more.findViewById(R.id.listviewsearch)).getChildCount() == 3, 10000));
		return more;
	}

	static View row(MoreMagazine more, int i) {
		return ((ListView) more.findViewById(R.id.listviewsearch)).getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static RecommActivity recommendations(MainActivity main) throws Exception {
		RecommActivity recomm = StartApp.startTab(main, RecommActivity.class);
		assertTrue(StartApp.waitFor(() -> !recomm.dialogLoading.isShowing(), 10000));
		return recomm;
	}

	/** Every issue with title and date, newest first; a tap goes through the splash to that issue. */
	@Test
	public void listsIssuesAndOpensChosenOne() throws Exception {
		MoreMagazine more = open();
		String[][] issues = { { "Summer 2013", "2013-07-01" }, { "Early summer 2013", "2013-05-01" }, { "Spring 2013", "2013-03-01" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(issues[i][0], text(row(more, i), R.id.item_name));
			assertEquals(issues[i][1], text(row(more, i), R.id.item_info));
		}
		row(more, 1).performClick();
		assertEquals("2", ((MagazineApplication) more.getApplication()).gId);
		Intent splash = StartApp.waitForNextActivity(more, 10000);
		assertEquals(loadingActivity.class.getName(), splash.getComponent().getClassName());
		loadingActivity loading = Robolectric.buildActivity(loadingActivity.class, splash).setup().get();
		Intent next = StartApp.waitForNextActivity(loading, 10000);
		RecommActivity recomm = recommendations(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		assertEquals(3, recomm.myAdapter.getCount());
		assertEquals("Rainy season", recomm.arrayListRecommInfo.get(0).title);
	}

	/** Download saves the issue for reading without the server; delete removes every file it saved. */
	@Test
	public void downloadReadOfflineAndDelete() throws Exception {
		MoreMagazine more = open();
		List<String> before = List.of(more.getFilesDir().list());
		row(more, 1).findViewById(R.id.btndownload).performClick();
		ProgressBar bar = (ProgressBar) row(more, 1).findViewById(R.id.item_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		File list = new File(more.getFilesDir(), "2.txt");
		assertTrue(StartApp.waitFor(() -> list.exists() && bar.getProgress() == 100, 10000));
		List<String> files = Files.readAllLines(list.toPath());
		assertEquals("OK", files.remove(files.size() - 1));
		assertEquals(30, files.size()); // 2.xml, 2_order1..5.xml; 3 + 5 items: small picture and 2 pages each
		for (String file : files)
			assertTrue(file, new File(file).exists());

		MoreMagazine again = open();
		View row = row(again, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btndelete).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btndownload).getVisibility());

		server.stop(0);
		((MagazineApplication) more.getApplication()).gId = "2";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecommActivity recomm = recommendations(main);
		assertEquals("Rainy season", recomm.arrayListRecommInfo.get(0).title);
		ImageView picture = (ImageView) recomm.mArrayListView.get(0).findViewById(R.id.img_recomm);
		assertTrue(StartApp.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16, 5000));
		main.switchPage(1);
		Order1Activity home = StartApp.startTab(main, Order1Activity.class);
		assertTrue(StartApp.waitFor(() -> !home.dialogLoading.isShowing(), 10000));
		assertEquals("Night swimming", home.arrayListRecommInfo.get(0).title);

		row.findViewById(R.id.btndelete).performClick();
		assertTrue(StartApp.waitFor(() -> row.findViewById(R.id.btndownload).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, row.findViewById(R.id.btndelete).getVisibility());
		assertFalse(list.exists());
		for (String file : files)
			assertFalse(file, new File(file).exists());
		assertEquals(before, List.of(more.getFilesDir().list()));
		// the row built again (scrolled back, refreshed) offers the download once more
		ListView list2 = (ListView) again.findViewById(R.id.listviewsearch);
		View rebuilt = list2.getAdapter().getView(1, null, list2);
		assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.btndownload).getVisibility());
		assertEquals(View.GONE, rebuilt.findViewById(R.id.item_progress).getVisibility());
	}
}
