package com.sz.magazine;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test under Robolectric with the magazine server stand-in started for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected HttpServer server;

	@Before
	public void start() throws Exception {
		server = StartApp.startServer();
	}

	@After
	public void stop() {
		server.stop(0);
	}
}
