/*
 * Reads one framed message from the push channel on each call to readMessage and sends it by type
 * and topic to a packet handler. A one-byte prefix picks one of two paths. The first is a full
 * frame: an 11-byte header, then a body. The second is a short acknowledgement that updates
 * PushClient's pending state and reschedules the sync alarm. Each piece is decrypted right after
 * it is read, in stream order, through the shared CryptoCodec instance. A null read or an unknown
 * type throws IOException, which PushClient treats as a broken link.
 */
package com.wellelia.pushmedium;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class MessageReader extends BaseChannelHandler {

    /**
     * Header layout after the prefix: inner type (1), sequence (2), topic (2), body length (2),
     * session ID (4), which makes 11 bytes.
     */
    private int headerSize = 11;
    private int prefixSize = 1;
    /**
     * Fixed body size read for an error reply (inner type 0x01, topic 0x05), used in place of the
     * header's body length.
     */
    private int ackSize = 5;
    private CryptoCodec codec;

    public MessageReader(SocketChannel channel, Context context) {
        super(channel, context);
        // This is the shared singleton, so the key PushClient sets after login is the one used for
        // decryption here.
        codec = CryptoCodec.getInstance();
    }

    @Override
    public void readMessage() throws IOException {

        ByteBuffer buffer = null;

        byte msgType;
        short topic;

        // Prefix value 0x00 means a full frame follows; 0x01 is a bare acknowledgement with
        // nothing more to read.
        buffer = BufferReader.readFully(channel, prefixSize);
        if (buffer == null) {
            throw new IOException();
        }

        codec.decrypt(buffer);

        msgType = buffer.get();

        switch (msgType) {

            case 0x00:
                buffer = BufferReader.readFully(channel, headerSize);
                if (buffer == null) {
                    throw new IOException();
                }

                codec.decrypt(buffer);

                // The inner type reuses msgType: 0x00 carries data for a topic, and 0x01 is a
                // reply from the server.
                msgType = buffer.get();
                int sequence = buffer.getShort();
                topic = buffer.getShort();
                // Masked to 0..65535 so a large length is not negative; 0x8000 reads as 32768.
                int bodyLength = buffer.getShort() & 0xFFFF;
                int sessionID = buffer.getInt();

                switch (msgType) {

                    case 0x00:
                        // Each known topic reads exactly bodyLength bytes, decrypts them and
                        // passes them to a new handler. The handler finishes on this thread before
                        // the next message is read.
                        switch (topic) {

                            case 0x0c:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler onlineHandler =
                                        new OnlineMessageHandler(channel, context);
                                onlineHandler.handle(buffer);

                                break;

                            case 0x0d:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler offlineHandler =
                                        new OfflineMessageHandler(channel, context);
                                offlineHandler.handle(buffer);

                                break;

                            case 0x05:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler tagRemoveHandler =
                                        new TagRemoveHandler(context);
                                tagRemoveHandler.handle(buffer);

                                break;

                            case 0x06:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler tagAddHandler =
                                        new TagAddHandler(context);
                                tagAddHandler.handle(buffer);

                                break;

                            case 0x08:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler openHandler =
                                        new OpenHandler(context);
                                openHandler.handle(buffer);

                                break;

                            case 0x09:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler closeHandler =
                                        new CloseHandler(context);
                                closeHandler.handle(buffer);

                                break;

                            // Heartbeat reads no body from the channel and hands its handler a
                            // null buffer.
                            case 0x11:

                                PacketHandler heartbeatHandler =
                                        new HeartbeatHandler(context);
                                heartbeatHandler.handle(null);

                                break;

                            case 0x14:
                                buffer = BufferReader.readFully(channel, bodyLength);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                PacketHandler appListHandler =
                                        new AppListHandler(context);
                                appListHandler.handle(buffer);

                                break;

                            // Unknown topics still consume and decode their body to keep the
                            // stream aligned; an empty body reads nothing.
                            default:
                                if (bodyLength > 0) {
                                    buffer = BufferReader.readFully(channel, bodyLength);
                                    if (buffer == null) {
                                        throw new IOException();
                                    }
                                    codec.decrypt(buffer);
                                }
                                break;
                        }
                        break;

                    case 0x01:
                        switch (topic) {

                            // Error reply: reads ackSize (5) bytes whatever the header's body
                            // length says.
                            case 0x05:
                                buffer = BufferReader.readFully(channel, ackSize);
                                if (buffer == null) {
                                    throw new IOException();
                                }
                                codec.decrypt(buffer);
                                ErrorHandler errorHandler = new ErrorHandler();
                                errorHandler.handle(buffer);

                                break;

                            default:
                                if (bodyLength > 0) {
                                    buffer = BufferReader.readFully(channel, bodyLength);
                                    if (buffer == null) {
                                        throw new IOException();
                                    }
                                    codec.decrypt(buffer);
                                }
                                break;
                        }
                        break;

                    default:
                        // Any inner type other than 0x00 or 0x01 ends the read with IOException,
                        // and PushClient then resets the link.
                        throw new IOException();
                }
                break;

            case 0x01:
                // Acknowledgement path: clears the write and ack pending state, so PushClient's
                // loop leaves its one-second polling mode. It then sets the sync alarm from
                // backoffSeconds at the client's backoffIndex.
                PushClient client = PushClient.getInstance(context);
                int backoffIndex = client.getBackoffIndex();

                client.setWritePending(false);
                AlarmScheduler.cancelSync(context);
                if (client.getAckPending() > 0) {
                    client.setAckPending((byte) 0x00);
                }

                // grow the sync interval step by step while relinking is allowed
                if (client.isRelinkAllowed() && backoffIndex < 5) {
                    // Example: index 2 becomes 3 and the alarm is set for backoffSeconds[3] = 10
                    // seconds. Once the index reaches 5 it stays there and the alarm repeats at 14
                    // seconds. With relinking not allowed, the index holds and the current step is
                    // reused.
                    client.setBackoffIndex(++backoffIndex);
                }

                AlarmScheduler.scheduleSync(context,
                        client.getBackoffSeconds()[backoffIndex]);

                break;

            default:
                // A prefix other than 0x00 or 0x01 is treated as a broken stream.
                throw new IOException();
        }
    }
}
