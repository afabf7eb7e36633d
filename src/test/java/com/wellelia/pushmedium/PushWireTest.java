package com.wellelia.pushmedium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class PushWireTest extends PushTestCase {

	static final String APP_ID = "0123456789abcdef";
	static final String OTHER_ID = "fedcba9876543210";

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Prefix 0x00 and the 11-byte header of a type 0 packet, then the body. */
	static byte[] frame(int topic, byte[] body) {
		// 12 bytes before the body, little-endian: the 0x00 prefix, type 0, a short 1, the topic,
		// the body length as a short, and an int 7.
		return le(12 + body.length).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) topic)
				.putShort((short) body.length).putInt(7).put(body).array();
	}

	/** Both directions' seqs carry over packets and reads: the stream is encoded as one run. */
	@Test
	public void codecRoundTripOverSplitReads() {
		CryptoCodec codec = CryptoCodec.getInstance();
		codec.setKey(KEY);
		// 18 bytes, so the stream runs past the 16-byte key.
		byte[] plain = new byte[18];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) (i * 37);
		}
		ByteBuffer wire = ByteBuffer.allocate(18);
		// Sent as two packets, 13 then 5 bytes; the second starts at key position 13, not 0.
		for (int n : new int[] { 13, 5 }) {
			ByteBuffer packet = ByteBuffer.wrap(Arrays.copyOfRange(plain, wire.position(), wire.position() + n));
			codec.encrypt(packet);
			wire.put(packet);
		}
		assertArrayEquals(encode(plain), wire.array());
		assertEquals(2, codec.getSendSeq());

		int at = 0;
		// Four reads cut across the packet boundary; decoding must follow the stream, not the
		// packets.
		for (int n : new int[] { 1, 11, 1, 5 }) {
			ByteBuffer read = ByteBuffer.wrap(Arrays.copyOfRange(wire.array(), at, at + n));
			codec.decrypt(read);
			assertArrayEquals(Arrays.copyOfRange(plain, at, at += n), read.array());
		}
		// Both seqs end at 2 for the same 18 bytes.
		assertEquals(2, codec.getRecvSeq());
		// A null key leaves the bytes as they are.
		assertArrayEquals(plain, DeviceIdCodec.xorWithKeyOffset(plain, null, (byte) 5));
	}

	/** Encoded packets on one stream each reach the handler their topic names, in order. */
	@Test
	public void readerDispatchesByTopic() throws Exception {
		CryptoCodec.getInstance().setKey(KEY);
		// A pending tag add and one pending message, so the 0x06 answer has something to move and
		// clear.
		new TagListStore(app).add(APP_ID, "com.example.news");
		new TagSyncService(app).enableIncre();
		PushClient client = PushClient.getInstance(app);
		client.setMsgPending((byte) 1);
		byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
		// Online body: three ints, a short, a byte, the 8-byte app id, the text length as a short,
		// then the text; 25 + 5 bytes for "hello".
		byte[] online = le(25 + text.length).putInt(1).putInt(2).putInt(3).putShort((short) 4).put((byte) 0)
				.put(DeviceIdCodec.hexToBytes(APP_ID)).putShort((short) text.length).put(text).array();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(frame(0x06, DeviceIdCodec.hexToBytes(APP_ID)));
		stream.write(frame(0x09, DeviceIdCodec.hexToBytes(OTHER_ID)));
		stream.write(frame(0x0c, online));
		stream.write(frame(0x07, new byte[0]));
		// A type 1 reply on topic 0x0c with an empty body.
		stream.write(le(12).put((byte) 0).put((byte) 1).putShort((short) 2).putShort((short) 0x0c).putShort((short) 0).putInt(7).array());
		// Read sixth, after the five framed packets, as the sync answer; nothing follows, so the
		// seventh read fails.
		stream.write(new byte[] { 0x01, 0x02 });

		try (ServerSocketChannel server = ServerSocketChannel.open()
				.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
				SocketChannel channel = SocketChannel.open(server.getLocalAddress());
				SocketChannel peer = server.accept()) {
			// The whole stream is encoded as one run, so each packet's key position depends on all
			// the bytes before it.
			peer.write(ByteBuffer.wrap(encode(stream.toByteArray())));
			MessageReader reader = new MessageReader(channel, app);

			reader.readMessage();
			assertEquals("com.example.news", new RegistrationStore(app).get(APP_ID));
			assertEquals("NULL", new TagListStore(app).get(APP_ID));
			assertEquals(0, client.getMsgPending());
			// The add is answered, so the incre flag is cleared.
			assertFalse(new TagSyncService(app).isIncre());

			reader.readMessage();
			// 0x09 closes OTHER_ID only.
			assertFalse(new AppVerifier(app).isAllowed(OTHER_ID));
			assertTrue(new AppVerifier(app).isAllowed(APP_ID));

			reader.readMessage();
			Intent sent = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals("com.wellelia.pushservice.MESSAGE", sent.getAction());
			assertEquals("com.example.news", sent.getPackage());
			assertEquals("online", sent.getStringExtra("MessageMethod"));
			assertEquals("hello", sent.getStringExtra("Message"));

			// an unknown topic and a type 1 reply, both with an empty body, are passed over
			reader.readMessage();
			reader.readMessage();

			// the sync answer steps the backoff and sets the sync alarm from its table
			client.setWritePending(true);
			reader.readMessage();
			assertFalse(client.isWritePending());
			assertEquals(1, client.getBackoffIndex());
			ShadowAlarmManager.ScheduledAlarm alarm =
					shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
			// The backoff steps from index 0 to 1, which moves the alarm to 6000 ms.
			assertEquals(SystemClock.elapsedRealtime() + 6000, alarm.getTriggerAtMs());
			assertEquals("com.wellelia.pushservice.SYNC", shadowOf(alarm.operation).getSavedIntent().getAction());

			// End of stream surfaces as an IOException.
			assertThrows(IOException.class, reader::readMessage);
		}
	}

	/** Only while linked: a sync sets one pending ack, tag and switch requests count as messages. */
	@Test
	public void enqueueWriteCountsAcksAndRequests() throws Exception {
		PushClient client = PushClient.getInstance(app);
		MessageFactory factory = new MessageFactory(app);
		byte[] id = DeviceIdCodec.hexToBytes(APP_ID);
		// With no channel the packet is dropped and no counter moves.
		client.enqueueWrite(factory.build(0, 0x06, id));
		assertEquals(0, client.getMsgPending());
		assertFalse(client.isWritePending());

		try (SocketChannel unconnected = SocketChannel.open()) {
			PushClient.channel = unconnected;
			// A sync resets the idle count to 0.
			client.setIdleCount(5);
			client.enqueueWrite(factory.buildAckPacket());
			// A second ack while one is pending adds no more.
			client.enqueueWrite(factory.buildAckPacket());
			assertEquals(1, client.getAckPending());
			assertEquals(0, client.getIdleCount());
			assertTrue(client.isWritePending());
			// Of these six topics only four count as messages.
			for (int topic : new int[] { 0x05, 0x06, 0x08, 0x09, 0x0c, 0x0d }) {
				client.enqueueWrite(factory.build(0, topic, id));
			}
			assertEquals(4, client.getMsgPending());
			// 122 bytes queued: a packet beyond the 1024-byte buffer is dropped
			client.enqueueWrite(factory.build(0, 0x06, new byte[1024 - 122 - 11]));
			assertEquals(4, client.getMsgPending());
			// 890 + 12 + 122 = 1024 fills the buffer exactly and is kept.
			client.enqueueWrite(factory.build(0, 0x06, new byte[1024 - 122 - 12]));
			assertEquals(5, client.getMsgPending());
		}
	}
}
