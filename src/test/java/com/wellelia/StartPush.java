package com.wellelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sz.magazine.StartApp;
import com.wellelia.pushmedium.AppVerifier;
import com.wellelia.pushmedium.PushClient;
import com.wellelia.pushmedium.PushService;
import com.wellelia.pushmedium.PushServiceManager;
import com.wellelia.pushmedium.RegistrationStore;
import com.wellelia.pushmedium.TagListStore;
import com.wellelia.pushmedium.ThreadRegistry;

import java.lang.reflect.Field;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pushserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the push server stand-in on 127.0.0.1:3039, the port PushClient connects to, then PushService
 * under Robolectric as Android does, registers this app's application id through PushServiceManager and
 * prints the service's log lines and each MESSAGE broadcast the app gets. It pushes one message itself,
 * then runs the operator lines of -Dpush (separated by ";") and stops. Not part of the test run; started
 * by the README's push command (mvn test -Dtest=StartPush). The push tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPush {

	public static final String APP_ID = "0123456789abcdef";

	@Test
	public void start() throws Exception {
		// Robolectric's log output, the service's lines included, goes to the console.
		ShadowLog.stream = System.out;
		// The server must be up before the service is created, since onCreate starts the connect
		// loop.
		PushServer server = new PushServer(3039, 3040);
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is registered before the service exists, so no broadcast is missed.
		List<Intent> messages = listen(app);
		try {
			ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
			if (!register(app, service))
				throw new AssertionError("registration not confirmed");
			// The built-in push always runs first; the -Dpush lines follow, and blank pieces are
			// skipped.
			for (String line : ("push " + APP_ID + " hello from the push server;" + System.getProperty("push", "")).split(";")) {
				if (line.isBlank()) continue;
				System.out.println("> " + line);
				// Counted before the command, so only the broadcasts it caused are printed.
				int seen = messages.size();
				server.command(line);
				String[] w = line.trim().split(" ");
				// A push is done once a new broadcast has arrived; open or close once AppVerifier
				// reports the lowercased id allowed exactly when the command was open.
				StartApp.waitFor(() -> w[0].equals("push") ? messages.size() > seen
						: new AppVerifier(app).isAllowed(w[1].toLowerCase()) == w[0].equals("open"), 10000);
				for (Intent m : messages.subList(seen, messages.size()))
					System.out.println("MESSAGE broadcast to " + m.getPackage() + ": MessageMethod=" + m.getStringExtra("MessageMethod")
							+ " MessageType=" + m.getByteExtra("MessageType", (byte) -1) + " Message=" + m.getStringExtra("Message"));
			}
		} finally {
			// In finally, so the loop thread and the server's sockets end even when registration
			// is not confirmed.
			stopLoop(app);
			server.close();
		}
	}

	/** The MESSAGE broadcasts the app receives, in order. */
	public static List<Intent> listen(Context context) {
		List<Intent> messages = new ArrayList<>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				messages.add(intent);
			}
		}, new IntentFilter("com.wellelia.pushservice.MESSAGE"));
		return messages;
	}

	/**
	 * Registers APP_ID as an app does and delivers the started intent to the service as Android would; true once the
	 * server's tag add answer has moved it from TagListStore to RegistrationStore.
	 */
	public static boolean register(Application app, ServiceController<PushService> service) throws InterruptedException {
		PushServiceManager.initWithApplicationID(app, APP_ID);
		// Robolectric only records the started service; the recorded intent is delivered by hand
		// with startId 1.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// Both stores must have changed: RegistrationStore holds the package and TagListStore
		// reads "NULL" for the id.
		return StartApp.waitFor(() -> app.getPackageName().equals(new RegistrationStore(app).get(APP_ID))
				&& "NULL".equals(new TagListStore(app).get(APP_ID)), 15000);
	}

	/** The thread that PushService's onCreate started for the connect loop. */
	@SuppressWarnings("unchecked")
	public static Thread loop() throws ReflectiveOperationException {
		// The connect loop is kept under "main" in ThreadRegistry's private threads map.
		return ((Map<String, Thread>) field(ThreadRegistry.getInstance(), "threads")).get("main");
	}

	/** Ends the connect loop as PushService's own stop does (stopped flag, selector wakeup) and waits for its thread. */
	public static void stopLoop(Context context) throws Exception {
		Thread loop = loop();
		PushClient.getInstance(context).setStopped(true);
		// Up to 200 rounds of 100 ms, about 20 s. The selector is read and woken each round, since
		// the loop may be back in select or the selector may not exist yet.
		for (int i = 0; i < 200 && loop.isAlive(); i++) {
			Selector selector = PushClient.selector;
			if (selector != null) selector.wakeup();
			loop.join(100);
		}
	}

	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// Only fields declared by the object's own class are found, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
