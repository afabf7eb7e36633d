package com.sz.magazine.loadingui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.MainActivity;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;
import com.sz.magazine.model.daos.DataServiceConfigs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends ServerTestCase {
	/** The splash saves both pictures, keeps the pop message and opens MainActivity after 3 s. */
	@Test
	public void splashLoadsThenOpensMain() throws Exception {
		long start = System.currentTimeMillis();
		loadingActivity splash = Robolectric.buildActivity(loadingActivity.class).setup().get();
		String next = StartApp.waitForNextActivity(splash, 10000).getComponent().getClassName();
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(MainActivity.class.getName(), next);
		assertTrue(splash.isFinishing());
		assertArrayEquals(picture("splash.png"), Files.readAllBytes(new File(splash.getCacheDir(), DataServiceConfigs.LOADINGIMAGE).toPath()));
		assertArrayEquals(picture("message.png"), Files.readAllBytes(new File(splash.getCacheDir(), DataServiceConfigs.MESSAGEIMAGE).toPath()));
		MagazineApplication app = (MagazineApplication) splash.getApplication();
		assertEquals("New issue out", app.gPmi.title);
		assertEquals("2", app.gPmi.category);
	}

	static byte[] picture(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/data/magazine/pics/" + name).toPath());
	}
}
