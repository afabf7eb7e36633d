/*
 * Handles a body much as OnlineMessageHandler does, but first writes a sequence-numbered ack
 * straight to the channel instead of queuing a receipt through PushClient. The body is a type
 * byte, an 8-byte identifier, a 2-byte length and the payload. Type 0 is broadcast as UTF-8 text
 * to the app's registered package if AppVerifier allows it; types 1 and 2 go to stubs that do
 * nothing with the data. A payload shorter than its stated length throws IOException.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ServerMessageHandler2 implements PacketHandler {
    private SocketChannel channel;
    private Context context;
    private int sequence;
    private String tag = "JNTPushService";

    public ServerMessageHandler2(SocketChannel channel, Context context, int seq) {
        this.channel = channel;
        this.context = context;
        this.sequence = seq;
    }

    private void broadcastOnline(ByteBuffer dataBuffer, byte[] identifier, byte online) {
        String appID = DeviceIdCodec.encode(identifier);
        try {
            // The platform always supports UTF-8, so the catch below should never be reached.
            String string = new String(dataBuffer.array(), "UTF8");
            RegistrationStore registrationStore = new RegistrationStore(context);
            String packageName = registrationStore.get(appID);

            AppVerifier appVerifier = new AppVerifier(context);
            if (appVerifier.isAllowed(appID)) {

                // A disallowed app gets nothing; an allowed app without a stored package name only
                // logs an error.
                if (!"NULL".equals(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction("com.wellelia.pushservice.MESSAGE");
                    intent.putExtra("MessageMethod", "online");
                    intent.putExtra("MessageType", online);
                    intent.putExtra("Message", string);
                    intent.setPackage(packageName);
                    context.sendBroadcast(intent);

                    Log.d(tag, "-Online Msg For " + packageName + "-");
                    Log.d(tag, "-MessageMethod:online-");
                    Log.d(tag, "-MessageType:" + online + "-");
                } else {
                    Log.e(tag, "-Feedback to Server:App Not Found-");
                }

            } else {
                return;
            }
        } catch (UnsupportedEncodingException ex) {
        }
    }

    private static void handleReceipt(ByteBuffer dataBuffer) {
        // the receipt payload is not processed
        dataBuffer.array();
    }

    private static void handleFailure(ByteBuffer dataBuffer) {
        // the failure payload is not processed
        dataBuffer.array();
    }

    @Override
    public void handle(ByteBuffer buffer) throws IOException {
        // The ack is encrypted with the shared codec and written on this thread, so it skips
        // outBuffer and PushClient's selector-driven flush.
        CryptoCodec codec = CryptoCodec.getInstance();
        MessageFactory messageBuilder = new MessageFactory(context);
        ByteBuffer ackBuffer = messageBuilder.createAck(sequence);
        codec.encrypt(ackBuffer);

        BufferReader.writeFully(channel, ackBuffer);

        int identifierLength = 8;
        byte online;
        byte[] identifier = new byte[identifierLength];

        online = buffer.get();
        // The ack has already been sent, even if parsing fails below.
        buffer.get(identifier);

        // Masked to 0..65535; fewer remaining bytes than this makes the slice null.
        int dataLength = buffer.getShort() & 0xFFFF;
        ByteBuffer dataBuffer = DeviceIdCodec.slice(buffer, dataLength);
        if (dataBuffer == null) {
            throw new IOException();
        }

        // Other type values pass through with no action.
        switch (online) {

            case 0:
                broadcastOnline(dataBuffer, identifier, online);
                break;

            case 1:
                handleReceipt(dataBuffer);
                break;

            case 2:
                handleFailure(dataBuffer);
                break;
        }
    }
}
