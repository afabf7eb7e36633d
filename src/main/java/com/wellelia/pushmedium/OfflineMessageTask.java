package com.wellelia.pushmedium;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Fetches the waiting messages of the listed apps on an unencoded connection of its own: per app it
 * sends the id (8) and reads a count (2), then that many messages of length (2) and UTF-8 text.
 */
public class OfflineMessageTask implements Runnable {

    private Context context;
    private List<byte[]> identifiers;
    private String host;
    private int port;
    private String tag = "JNTPushService";

    public OfflineMessageTask(PacketHandler handler, Context context, List<byte[]> identifiers,
            String host, short port) {
        this.context = context;
        this.identifiers = identifiers;
        this.host = host;
        // The short is read unsigned, e.g. (short) -1 gives port 65535.
        this.port = port & 0xFFFF;
    }

    private static ByteBuffer read(SocketChannel channel, int size) throws IOException {
        ByteBuffer buffer = BufferReader.readFully(channel, size);
        if (buffer == null) {
            throw new IOException();
        }
        return buffer;
    }

    @Override
    public void run() {
        // try-with-resources closes the connection both on success and on any IOException.
        try (SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, port))) {
            RegistrationStore store = new RegistrationStore(context);
            AppVerifier appVerifier = new AppVerifier(context);

            for (byte[] identifier : identifiers) {
                // The 8-byte id goes out raw; this connection has no codec key.
                BufferReader.writeFully(channel, ByteBuffer.wrap(identifier));
                String appID = DeviceIdCodec.encode(identifier);
                String packageName = store.get(appID);

                // Count and lengths are read as unsigned, from 0 to 65535.
                int count = read(channel, 2).getShort() & 0xFFFF;
                for (int i = 0; i < count; i++) {
                    int length = read(channel, 2).getShort() & 0xFFFF;
                    // readFully gives null for a size of 0, so an empty text is not read
                    String message = length == 0 ? ""
                            : new String(read(channel, length).array(), StandardCharsets.UTF_8);

                    // Every message is read even when not delivered, so the stream stays aligned
                    // with the next app's reply.
                    if (appVerifier.isAllowed(appID) && !"NULL".equals(packageName)) {
                        Intent intent = new Intent();
                        intent.setAction("com.wellelia.pushservice.MESSAGE");
                        intent.putExtra("MessageMethod", "offline");
                        intent.putExtra("MessageType", (byte) 0x00);
                        intent.putExtra("Message", message);
                        // setPackage limits the broadcast to the registered app; a "NULL" package
                        // is never sent to.
                        intent.setPackage(packageName);
                        context.sendBroadcast(intent);
                        Log.d(tag, "-Offline Msg For " + packageName + "-");
                    }
                }
            }
        } catch (IOException e) {
            // Any read failure ends the whole task; apps after the failing one are not fetched.
            Log.e(tag, "-offline messages not fetched-");
        }
    }
}
