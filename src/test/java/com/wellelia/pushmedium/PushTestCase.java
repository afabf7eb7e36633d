package com.wellelia.pushmedium;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared by the push library tests: each starts with fresh process-wide singletons and no link. */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestCase {

	static final byte[] KEY = { 67, 22, 79, 15, 125, 82, 122, 50, 47, 83, 86, 79, 109, 92, 108, 127 };

	Application app;

	/** The singletons keep the first context and their counters; Robolectric keeps statics between tests. */
	@Before
	public void resetSingletons() throws Exception {
		// instance is the static field each of these singletons keeps.
		for (Class<?> c : new Class<?>[] { PushClient.class, TokenStore.class, CryptoCodec.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Otherwise the static channel and selector would still point at the last test's link.
		PushClient.channel = null;
		PushClient.selector = null;
		app = RuntimeEnvironment.getApplication();
	}

	/** What the peer puts on the wire: plain[i] ^ key[i % 16], the stream's seq starting at 0. */
	static byte[] encode(byte[] plain) {
		byte[] wire = plain.clone();
		for (int i = 0; i < wire.length; i++) {
			// The key repeats every 16 bytes: byte 16 uses KEY[0] again.
			wire[i] ^= KEY[i % 16];
		}
		return wire;
	}
}
