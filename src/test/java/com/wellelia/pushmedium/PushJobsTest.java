package com.wellelia.pushmedium;

import static com.wellelia.StartPush.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.sz.magazine.StartApp;
import com.wellelia.StartPush;
import com.wellelia.binder.JNTServiceBinder;

import java.util.List;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The push library's jobs as Android joins them, against the push server stand-in on 127.0.0.1:3039. */
public class PushJobsTest extends PushTestCase {

	static PushServer server;
	static List<?> links; // the server's logged-in clients
	ServiceController<PushService> service;
	List<Intent> messages;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server for the whole class; the per-test stopLoop and resetSingletons keep tests
		// from sharing a link.
		server = new PushServer(3039, 3040);
		// The live list, read under the server's lock in linked().
		links = (List<?>) StartPush.field(server, "conns");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Before
	public void listen() {
		// received collects packets across tests; cleared so assertions on its whole content see
		// only this test's.
		server.received.clear();
		messages = StartPush.listen(app);
	}

	@After
	public void stopLoop() throws Exception {
		// Without this, one test's loop thread would carry its link into the next test.
		StartPush.stopLoop(app);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		assertTrue(StartApp.waitFor(done, 15000));
	}

	/** PushService created as Android does; waits until its connect loop has logged in once more and the server holds the link. */
	private void start() throws Exception {
		// Counted before create, so a login from an earlier start is not taken for this one.
		long logins = logins();
		service = Robolectric.buildService(PushService.class).create();
		// Both are needed: the client's success log and the server's link list can each come
		// first.
		await(() -> logins() > logins && linked());
	}

	private static boolean linked() {
		synchronized (server) {
			return !links.isEmpty();
		}
	}

	private static boolean got(String prefix) {
		synchronized (server.received) {
			return server.received.stream().anyMatch(l -> l.startsWith(prefix));
		}
	}

	private long logins() {
		// Each successful login adds one such line under the JNTPushService tag.
		return ShadowLog.getLogsForTag("JNTPushService").stream().filter(l -> l.msg.equals("-device login success!-")).count();
	}

	/** The client goes away as its process would end: the loop stops, the process-wide singletons go. */
	private void away() throws Exception {
		// The singletons go too, so the next start builds a new PushClient and TokenStore, while
		// the token stays in shared preferences.
		StartPush.stopLoop(app);
		resetSingletons();
		// The link must be gone before the next start, or its linked() check would pass at once.
		await(() -> !linked());
	}

	private void register() throws Exception {
		assertTrue(StartPush.register(app, service));
	}

	private String token() {
		return app.getSharedPreferences("client_token", Context.MODE_PRIVATE).getString("client_token", null);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the SYNC alarm: the service gets the intent of its PendingIntent. */
	private void fireSync() throws InterruptedException {
		// The loop thread sets the alarm, so it may come after start() returns.
		await(() -> alarms().peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(alarm);
		// The PendingIntent's saved intent is delivered by hand with startId 2, as Android would
		// start the service.
		service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
	}

	/** Binds as an app does through PushServiceManager; the connection gets what the service's onBind gives. */
	private JNTServiceBinder bind() {
		IBinder[] bound = new IBinder[1];
		// Robolectric hands this binder to bindService for the service's component.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.get().onBind(null));
		PushServiceManager.bind(app, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		// onServiceConnected runs on the main looper; until it is idled, bound[0] is null.
		shadowOf(Looper.getMainLooper()).idle();
		return JNTServiceBinder.Stub.asInterface(bound[0]);
	}

	private void assertMessage(int i, String method, String text) {
		Intent m = messages.get(i);
		assertEquals(app.getPackageName(), m.getPackage());
		assertEquals(method, m.getStringExtra("MessageMethod"));
		assertEquals(0, m.getByteExtra("MessageType", (byte) -1));
		assertEquals(text, m.getStringExtra("Message"));
	}

	/** onCreate's connect loop gets a token, saves it, logs in with it and sets the sync alarm. */
	@Test
	public void startGetsTokenAndLogsIn() throws Exception {
		start();
		assertTrue(token().startsWith("7f000001df0b")); // 127.0.0.1:3039
		// Exactly two packets: the token request on topic 0x02, then the login with that token.
		assertEquals(List.of("recv topic=0x02 type=0", "recv topic=0x01 type=0 token=" + token()), server.received);
		await(() -> alarms().peekNextScheduledAlarm() != null);
		// The first alarm is 4000 ms out; after a sync answer it becomes 6000.
		assertEquals(SystemClock.elapsedRealtime() + 4000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals("com.wellelia.pushservice.SYNC", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	/** A registered app (tag add answered) gets a pushed message as online MESSAGE broadcast; the server gets the receipt. */
	@Test
	public void registeredAppGetsOnlineMessage() throws Exception {
		start();
		register();
		// register() waits for the tag add answer, so the 0x06 add has been sent by now.
		assertTrue(server.received.contains("recv topic=0x06 type=0 app=" + APP_ID));
		server.command("push " + APP_ID + " hello");
		// The type 1 receipt on topic 0x0c is awaited too, so it is checked against this same
		// push.
		await(() -> messages.size() == 1 && got("recv topic=0x0c type=1 receipt="));
		assertMessage(0, "online", "hello");
	}

	/** Messages kept while the client was away come as offline broadcasts after the next login, or when asked through the binder. */
	@Test
	public void offlineMessagesAfterLoginAndOnRequest() throws Exception {
		start();
		register();
		away();
		// Pushed while no link exists, so the server keeps it for the next login.
		server.command("push " + APP_ID + " while away");
		start();
		await(() -> messages.size() == 1);
		assertMessage(0, "offline", "while away");
		// The offline delivery is answered with a 0x0d packet for the app.
		assertTrue(server.received.contains("recv topic=0x0d type=0 app=" + APP_ID));

		// with its channel closed the app's notice is skipped; open again, it asks itself
		bind().ClosePushChannel(APP_ID);
		away();
		server.command("push " + APP_ID + " asked for");
		start();
		fireSync(); // the sync's answer comes after the notice: once it is read, the notice was skipped
		// Backoff index 1 means the sync answer was read, and it comes after the skipped notice.
		await(() -> PushClient.getInstance(app).getBackoffIndex() == 1);
		JNTServiceBinder binder = bind();
		binder.OpenPushChannel(APP_ID);
		((PushService.BinderService) binder).getOfflineMsg(APP_ID);
		await(() -> messages.size() == 2);
		assertMessage(1, "offline", "asked for");
	}

	/** Through the binder: close stops the app's broadcasts, open brings them back; the token; a malformed id is refused. */
	@Test
	public void binderSwitchesChannelAndGivesToken() throws Exception {
		start();
		register();
		JNTServiceBinder binder = bind();
		// Closed with the uppercase id, checked with the lowercase one: both must reach the same
		// entry.
		binder.ClosePushChannel(APP_ID.toUpperCase());
		assertFalse(binder.checkPushStatus(APP_ID));
		server.command("push " + APP_ID + " not shown");
		await(() -> got("recv topic=0x0c type=1 receipt="));
		// The receipt shows the push arrived; idling the main looper lets any broadcast through
		// before the empty check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.isEmpty());

		binder.OpenPushChannel(APP_ID.toUpperCase());
		assertTrue(binder.checkPushStatus(APP_ID));
		server.command("push " + APP_ID + " shown");
		await(() -> messages.size() == 1);
		assertMessage(0, "online", "shown");
		assertEquals(token(), binder.getClientToken());

		// A 17-character id is refused: push_status keeps its single entry for APP_ID.
		binder.ClosePushChannel(APP_ID + "0");
		assertEquals(1, app.getSharedPreferences("push_status", Context.MODE_PRIVATE).getAll().size());
	}

	/** close/open from the server switch the app's channel; a token the server does not know gets 0x11, a new one is requested and used. */
	@Test
	public void serverCommandsAndUnknownToken() throws Exception {
		start();
		server.command("close " + APP_ID);
		// Server close and open are applied on the loop thread, so each is awaited.
		await(() -> !new AppVerifier(app).isAllowed(APP_ID));
		server.command("open " + APP_ID);
		await(() -> new AppVerifier(app).isAllowed(APP_ID));

		// Same prefix as the server's tokens, but never issued by it.
		String unknown = "7f000001df0b0011223344556677";
		TokenStore.getInstance(app).saveToken(unknown);
		// Dropping the link makes the client log in again with the saved unknown token.
		server.dropClients();
		await(() -> token() != null && !token().equals(unknown) && server.received.contains("recv topic=0x01 type=0 token=" + token()));
		// Last three packets: login with the unknown token, then a token request and a login with
		// the new token.
		List<String> last = server.received.subList(server.received.size() - 3, server.received.size());
		assertEquals(List.of("recv topic=0x01 type=0 token=" + unknown, "recv topic=0x02 type=0", "recv topic=0x01 type=0 token=" + token()), last);
	}

	/** The SYNC alarm sends a sync; the server's answer sets the next alarm one backoff step later. */
	@Test
	public void syncAlarmSendsSyncAndAnswerSetsNextAlarm() throws Exception {
		start();
		fireSync();
		// The answer moves the backoff one step: from 4000 ms to 6000 ms.
		await(() -> alarms().peekNextScheduledAlarm() != null
				&& alarms().peekNextScheduledAlarm().getTriggerAtMs() == SystemClock.elapsedRealtime() + 6000);
		assertTrue(server.received.contains("recv sync"));
	}

	/** StaticListener: a removed package leaves the stores once its tag remove is answered; screen on and connectivity send syncs. */
	@Test
	public void staticListenerRemovesPackageAndSyncs() throws Exception {
		start();
		register();
		// Robolectric registers the manifest receiver without its data scheme: delivered as Android does, to a new instance
		new StaticListener().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
		// Before any answer the id leaves RegistrationStore and waits in TagStore for the remove.
		assertEquals(app.getPackageName(), new TagStore(app).get(APP_ID));
		assertEquals("NULL", new RegistrationStore(app).get(APP_ID));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // the wakeup sends the pending remove
		// Done when the sync went out, TagStore is empty and the decre flag is off, so the 0x05
		// answer was read.
		await(() -> server.received.contains("recv sync") && new TagStore(app).keys().isEmpty() && !new TagSyncService(app).isDecre());
		assertTrue(server.received.contains("recv topic=0x05 type=0 app=" + APP_ID));

		// Cleared so the connectivity sync is told apart from the screen-on one.
		server.received.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> server.received.contains("recv sync"));
	}

	/** The server dropping the link makes the client connect and log in again with its token; an interrupt of its thread ends the loop and the link. */
	@Test
	public void linkLossReconnects() throws Exception {
		start();
		server.dropClients();
		// Three packets: the token request, the first login, and a second login with the same
		// token.
		await(() -> logins() == 2 && server.received.size() == 3);
		String login = "recv topic=0x01 type=0 token=" + token();
		assertEquals(List.of("recv topic=0x02 type=0", login, login), server.received);

		Thread loop = StartPush.loop();
		// An interrupt alone ends the loop, without the stopped flag.
		loop.interrupt();
		loop.join(5000);
		assertFalse(loop.isAlive());
		await(() -> !linked());
	}
}
