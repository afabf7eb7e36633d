package com.sz.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sz.magazine.custom.CustomDialog;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.recomm.RecommActivity;
import com.sz.magazine.view.Order1Activity;
import com.sz.magazine.view.Order2Activity;
import com.sz.magazine.view.Order3Activity;
import com.sz.magazine.view.Order4Activity;
import com.sz.magazine.view.Order5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class MainActivityTest extends ServerTestCase {
	/** Six tabs: recommendations, then order1..order5; the pop message's OK selects its category's tab. */
	@Test
	public void tabsAndPopMessageSwitch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		Class<?>[] pages = { RecommActivity.class, Order1Activity.class, Order2Activity.class, Order3Activity.class,
				Order4Activity.class, Order5Activity.class };
		for (int i = 0; i < pages.length; i++)
			assertEquals(pages[i].getName(), shadowOf(tabs.getSpecByTag("tab" + i)).getContentAsIntent().getComponent().getClassName());
		assertNull(tabs.getSpecByTag("tab6"));

		MagazineApplication app = (MagazineApplication) main.getApplication();
		app.gPmi = DataServiceManagerImpl.getInstance(app).getPopMessageInfo();
		RecommActivity recomm = StartApp.startTab(main, RecommActivity.class);
		CustomDialog pop = StartApp.popDialog();
		assertEquals("New issue out", ((android.widget.TextView) pop.findViewById(R.id.title)).getText().toString());
		pop.findViewById(R.id.positiveButton).performClick();
		assertFalse(pop.isShowing());
		assertEquals(2, main.getTabHost().getCurrentTab());
		StartApp.waitFor(() -> !recomm.dialogLoading.isShowing(), 10000);
	}
}
