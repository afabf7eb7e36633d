package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds outgoing packets, flipped and ready to write: the sync byte 0x01, or prefix 0x00 with the
 * 11-byte header type (1), sequence (2), topic (2), body length (2), session (4), then the body.
 */
public class MessageFactory {

    /**
     * Static, so all factories share one counter and sequences stay distinct across instances.
     */
    private static AtomicInteger sequence = new AtomicInteger();

    private Context context;

    public MessageFactory(Context context) {
        this.context = context;
    }

    // the client knows no session, so it sends 0
    private static ByteBuffer packet(int type, int seq, int topic, byte[] body) {
        // 12 is the prefix byte plus the 11-byte header.
        ByteBuffer buffer = ByteBuffer.allocate(12 + body.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0x00);
        buffer.put((byte) type);
        // The cast keeps the low 16 bits, so sequence 65536 goes out as 0.
        buffer.putShort((short) seq);
        buffer.putShort((short) topic);
        buffer.putShort((short) body.length);
        buffer.putInt(0);
        buffer.put(body);
        buffer.flip();
        return buffer;
    }

    // a packet with the next sequence of this client
    public ByteBuffer build(int type, int topic, byte[] body) {
        return packet(type, sequence.incrementAndGet(), topic, body);
    }

    public ByteBuffer buildAckPacket() {
        // A single byte with no header, told apart from a packet by its first byte 0x01 rather
        // than 0x00.
        return ByteBuffer.wrap(new byte[] { 0x01 });
    }

    // asks the offline messages of one app
    public ByteBuffer buildOffline(String appID) {
        return build(0x00, 0x0d, DeviceIdCodec.hexToBytes(appID));
    }

    // receipt of an online message, echoing the first 14 bytes of its body
    public ByteBuffer buildReceipt(int client, int server, int seq, short session) {
        ByteBuffer body = ByteBuffer.allocate(14);
        body.order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(client);
        body.putInt(server);
        body.putInt(seq);
        body.putShort(session);
        // Body: client, server and seq as 4 little-endian bytes each, then session as 2, 14 in
        // all.
        return build(0x01, 0x0c, body.array());
    }

    // ack of an online message, echoing its header sequence
    public ByteBuffer createAck(int seq) {
        // Uses the echoed sequence and does not advance the counter.
        return packet(0x01, seq, 0x0c, new byte[0]);
    }
}
