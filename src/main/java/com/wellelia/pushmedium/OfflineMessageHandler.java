/*
 * Walks a body that lists apps with offline messages. For each app that AppVerifier allows and
 * that has a stored package name, it queues an offline-fetch request on PushClient's write buffer.
 * The body is a 2-byte count followed by 10-byte entries, each an 8-byte identifier and a 2-byte
 * message count.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class OfflineMessageHandler implements PacketHandler {

    private Context context;
    private String tag = "JNTPushService";

    public OfflineMessageHandler(SocketChannel channel, Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) throws IOException {
        int numberOfApps = buffer.getShort() & 0xFFFF;
        int entryLength = 10;
        // One array is reused across entries; each pass overwrites all 8 bytes before encoding.
        byte[] identifier = new byte[8];

        for (int i = 0; i < numberOfApps; i++) {
            // A null slice means the body ended early. The IOException propagates out through
            // MessageReader, and PushClient resets the link.
            ByteBuffer slice = DeviceIdCodec.slice(buffer, entryLength);
            if (slice == null) {
                throw new IOException();
            }

            slice.get(identifier);

            String appID = DeviceIdCodec.encode(identifier);
            RegistrationStore registrationStore = new RegistrationStore(context);
            String packageName = registrationStore.get(appID);

            AppVerifier appVerifier = new AppVerifier(context);
            if (appVerifier.isAllowed(appID)) {

                if (!"NULL".equals(packageName)) {
                    // The message count is only logged; the request built below depends only on
                    // the app ID.
                    short numberOfMessages = slice.getShort();
                    Log.d(tag, "You have " + numberOfMessages + " offline msgs");

                    MessageFactory messageBuilder = new MessageFactory(context);
                    ByteBuffer replyBuffer = messageBuilder.buildOffline(appID);

                    PushClient client = PushClient.getInstance(context);
                    client.enqueueWrite(replyBuffer);
                } else {
                    Log.e(tag, "-Feedback to Server:App Not Found-");
                }

            } else {
                continue;
            }
        }
    }
}
