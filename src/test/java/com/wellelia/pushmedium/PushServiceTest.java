package com.wellelia.pushmedium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sz.magazine.StartApp;
import com.wellelia.StartPush;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class PushServiceTest extends PushTestCase {

	static final String NEW_ID = "0123456789abcdef";
	static final String OLD_ID = "fedcba9876543210";

	private int startId;

	private void register(ServiceController<PushService> service, String appID, String packageName) {
		Intent intent = new Intent("com.wellelia.pushservice.REGISTRATION");
		intent.putExtra("appID", appID);
		intent.putExtra("packageName", packageName);
		// Each start gets a new id, as Android numbers them.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	@Test
	public void registrationBranches() throws Exception {
		// No token: the connect loop onCreate starts meets the 31st miss and ends without connecting.
		for (int i = 0; i < 30; i++) {
			// Each empty getToken counts a miss on the TokenStore singleton; 30 here make the
			// loop's first call the 31st.
			TokenStore.getInstance(app).getToken();
		}
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		Thread loop = StartPush.loop();
		// The loop ends on its own, without stopLoop, because of the miss count.
		loop.join(5000);
		assertFalse(loop.isAlive());

		RegistrationStore registered = new RegistrationStore(app);
		TagListStore adding = new TagListStore(app);
		TagStore removing = new TagStore(app);
		TagSyncService sync = new TagSyncService(app);

		// an app registers through PushServiceManager; a new one waits in TagListStore for the tag add
		PushServiceManager.initWithApplicationID(app, NEW_ID.toUpperCase());
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
		// Given in uppercase, read in lowercase.
		assertEquals(app.getPackageName(), adding.get(NEW_ID));
		assertEquals("NULL", registered.get(NEW_ID));
		// A pending tag add sets the incre flag for the next sync.
		assertTrue(sync.isIncre());

		// an app whose tag remove is still pending is registered again at once
		removing.add(OLD_ID, "com.example.mail");
		sync.enableDecre();
		register(service, OLD_ID, "com.example.mail");
		assertEquals("com.example.mail", registered.get(OLD_ID));
		assertEquals("NULL", removing.get(OLD_ID));
		// Registering again cancels the pending remove, so the decre flag is cleared.
		assertFalse(sync.isDecre());

		// already registered, or a malformed id: nothing changes
		sync.disableIncre();
		register(service, OLD_ID, "com.example.mail");
		// 14 characters, then a non-hex g: both are refused.
		register(service, "0123456789abcd", "com.example.short");
		register(service, "0123456789abcdeg", "com.example.bad");
		assertEquals(1, adding.keys().size());
		assertEquals(1, registered.keys().size());
		assertFalse(sync.isIncre());
	}

	private static long tokenFailures() {
		return ShadowLog.getLogsForTag("JNTPushService").stream().filter(l -> l.msg.equals("-token request failed-")).count();
	}

	/** With no server to give a token, a failed request waits its backoff step (4 s) before the next; an interrupt ends the loop. */
	@Test
	public void failedTokenRequestWaitsAndInterruptEndsLoop() throws Exception {
		Robolectric.buildService(PushService.class).create();
		Thread loop = StartPush.loop();
		// Two failures within 5 s: the first at once, the second after the 4 s wait.
		assertTrue(StartApp.waitFor(() -> tokenFailures() == 2, 5000));
		// One more second shows that no third request came.
		loop.join(1000);
		assertEquals(2, tokenFailures());
		loop.interrupt();
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
