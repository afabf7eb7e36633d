package com.sz.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.sz.magazine.loadingui.loadingActivity;
import com.sz.magazine.more.AboutActivity;
import com.sz.magazine.recomm.MoreMagazine;
import com.sz.magazine.recomm.RecommActivity;
import com.sz.magazine.view.BaseHomeActivityTest;
import com.sz.magazine.view.Order1Activity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app with the magazine server stopped. */
public class OfflineTest extends ServerTestCase {
	/** Visits every screen; returns how many recommendation pages, category pages and issues they show. */
	static int[] visit(MainActivity main) throws Exception {
		RecommActivity recomm = StartApp.startTab(main, RecommActivity.class);
		assertTrue(StartApp.waitFor(() -> !recomm.dialogLoading.isShowing(), 10000));
		main.switchPage(1);
		Order1Activity home = StartApp.startTab(main, Order1Activity.class);
		assertTrue(StartApp.waitFor(() -> !home.dialogLoading.isShowing(), 10000));
		BaseHomeActivityTest.swipe(home, 20, 300); // towards a newer issue: there is none
		MoreMagazine more = Robolectric.buildActivity(MoreMagazine.class).setup().get();
		assertTrue(StartApp.waitFor(() -> !more.dialogLoading.isShowing(), 10000));
		ListView issues = (ListView) more.findViewById(R.id.listviewsearch);
		return new int[] { recomm.myAdapter.getCount(), home.myAdapter.getCount(),
				issues.getAdapter() == null ? 0 : issues.getAdapter().getCount() };
	}

	static String about() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(StartApp.waitFor(() -> !about.dialogLoading.isShowing(), 10000));
		return ((TextView) about.findViewById(R.id.aboutinfo)).getText().toString();
	}

	/** Without server and saved copies the splash still hands over and every screen stays empty. */
	@Test
	public void emptyScreensWithoutSavedCopy() throws Exception {
		server.stop(0);
		loadingActivity splash = Robolectric.buildActivity(loadingActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartApp.waitForNextActivity(splash, 10000)).setup().get();
		assertNull(((MagazineApplication) main.getApplication()).gPmi);
		assertEquals("[0, 0, 0]", Arrays.toString(visit(main)));
		assertNull(StartApp.popDialog());
		about();
	}

	/** Responses saved by an earlier visit are shown when the server is gone. */
	@Test
	public void savedCopiesShownWithoutServer() throws Exception {
		String text = about();
		assertEquals("[4, 2, 3]", Arrays.toString(visit(Robolectric.buildActivity(MainActivity.class).setup().get())));
		server.stop(0);
		assertEquals("[4, 2, 3]", Arrays.toString(visit(Robolectric.buildActivity(MainActivity.class).setup().get())));
		assertEquals(text, about());
	}
}
