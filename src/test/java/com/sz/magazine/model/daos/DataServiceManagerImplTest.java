package com.sz.magazine.model.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sz.magazine.StartApp;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.util.FileDirUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceManagerImplTest {

	/** A copy saved in the files dir is read without the network and parsed by JSONParser. */
	@Test
	public void savedIssueIsParsedWithoutNetwork() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileDirUtil.saveToFile(context.getFilesDir() + "/0.xml", "{\"homepage\":["
				+ "{\"title\":\"no id\"},"
				+ "{\"id\":\"7\",\"title\":\"T\",\"stage\":\"3\",\"count\":\"99\",\"big_pic1\":\"a.png\",\"content1\":\"c\"}]}");
		ArrayList<RecommInfo> list = DataServiceManagerImpl.getInstance(context).getRecommInfoList("");
		assertEquals(1, list.size());
		assertEquals("7", list.get(0).id);
		assertEquals("3", list.get(0).stage);
		assertEquals("a.png", list.get(0).big_pic[0]);
		assertEquals(Math.min(list.get(0).big_pic.length, list.get(0).content.length), list.get(0).cnt);
	}

	/** Files dir copy first, else the network (its answer saved to the cache dir), else the cache copy. */
	@Test
	public void filesDirThenNetworkThenCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataServiceManagerImpl data = DataServiceManagerImpl.getInstance(context);
		String stale = "{\"housepage\":[{\"id\":\"9\"}]}";
		HttpServer server = StartApp.startServer();
		try {
			FileDirUtil.saveToFile(context.getCacheDir() + "/3_order2.xml", stale);
			assertEquals("321", data.getInfoList("order2", "3").get(0).id);
			assertTrue(FileDirUtil.readFromFile(context.getCacheDir() + "/3_order2.xml").contains("\"321\""));
			FileDirUtil.saveToFile(context.getCacheDir() + "/9_order2.xml", stale); // no issue 9: HTTP 404
			assertEquals("9", data.getInfoList("order2", "9").get(0).id);
			FileDirUtil.saveToFile(context.getFilesDir() + "/3_order2.xml", stale.replace('9', '8'));
			assertEquals("8", data.getInfoList("order2", "3").get(0).id);
		} finally {
			server.stop(0);
		}
	}
}
