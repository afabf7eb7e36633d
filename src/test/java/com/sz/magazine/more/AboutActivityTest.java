package com.sz.magazine.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sz.magazine.R;
import com.sz.magazine.ServerTestCase;
import com.sz.magazine.StartApp;
import com.sz.magazine.util.FileDirUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends ServerTestCase {
	/** The about text and version show; clear cache empties the cache dir; update answers "no update". */
	@Test
	public void aboutTextClearCacheAndUpdate() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(StartApp.waitFor(() -> !about.dialogLoading.isShowing(), 10000));
		assertEquals("    A monthly city magazine: living, housing, cars, food and places.\nData of the local stand-in server.",
				((TextView) about.findViewById(R.id.aboutinfo)).getText().toString());
		assertEquals("for android 1.0", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());

		new File(about.getCacheDir(), "sub").mkdir();
		FileDirUtil.saveToFile(about.getCacheDir() + "/sub/0.xml", "{}");
		FileDirUtil.saveToFile(about.getCacheDir() + "/0.xml", "{}");
		about.findViewById(R.id.btn_clearcache).performClick();
		assertEquals(0, FileDirUtil.getFileSize(about.getCacheDir()));
		assertEquals("已成功清除缓存", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.btn_upgrade).performClick();
		assertTrue(StartApp.waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()), 1000));
	}
}
