package com.sz.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sz.magazine.custom.CustomDialog;
import com.sz.magazine.loadingui.loadingActivity;
import com.sz.magazine.recomm.RecommActivity;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import magazineserver.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the magazine stand-in server, then the app under Robolectric as Android does: the launcher
 * activity, then the activity it hands over to with its first tab, printing what each screen
 * shows. Not part of the test run; started by the README's start command (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = startServer();
		Activity splash = Robolectric.buildActivity(loadingActivity.class).setup().get();
		print("loadingActivity", splash.getWindow());
		Intent next = waitForNextActivity(splash, 20000);
		System.out.println("splash hands over to " + next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		for (int i = 0; tabs.getSpecByTag("tab" + i) != null; i++)
			System.out.println("MainActivity tab " + i + " \"" + shadowOf(tabs.getSpecByTag("tab" + i)).getIndicatorLabel()
					+ "\" " + shadowOf(tabs.getSpecByTag("tab" + i)).getContentAsIntent().getComponent().getShortClassName());
		RecommActivity recomm = startTab(main, RecommActivity.class);
		waitFor(() -> !recomm.dialogLoading.isShowing(), 20000);
		print("RecommActivity (current tab " + main.getTabHost().getCurrentTab() + ")", recomm.getWindow());
		System.out.println("  " + recomm.myAdapter.getCount() + " pages, "
				+ ((ViewGroup) recomm.findViewById(R.id.layout_scr_bottom)).getChildCount() + " dots");
		if (popDialog() != null)
			print("pop message dialog", popDialog().getWindow());
		server.stop(0);
	}

	/** The pop message dialog on screen, or null. */
	public static CustomDialog popDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof CustomDialog && dialog.isShowing())
				return (CustomDialog) dialog;
		return null;
	}

	public static HttpServer startServer() throws IOException {
		return startServer(new File("stubs/data/magazine"));
	}

	/** Starts the magazine stand-in for dataDir on a free port and sends the app's http requests to it as proxy. */
	public static HttpServer startServer(File dataDir) throws IOException {
		HttpServer server = MagazineServer.start(0, dataDir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	/** Builds the current tab's activity with MainActivity as its parent, as the host's model asks. */
	public static <T extends Activity> T startTab(MainActivity main, Class<T> type) {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> tab = Robolectric.buildActivity(type, intent);
		shadowOf(tab.get()).setParent(main);
		return tab.setup().get();
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static Intent waitForNextActivity(Activity from, long ms) throws InterruptedException {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, ms);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Prints the visible texts and views of a screen, one line each. */
	public static void print(String name, Window window) {
		System.out.println("== " + name);
		print(window.getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
