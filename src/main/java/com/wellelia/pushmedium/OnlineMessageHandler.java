/*
 * Handles one online-message body. It first queues a receipt that echoes the body's client,
 * server, sequence and session fields through PushClient, then reads the payload and acts on its
 * type byte. Type 0x00 is turned into a UTF-8 string and broadcast to the package registered for
 * the app ID, if AppVerifier allows it. Types 0x01 and 0x02 go to stubs that do nothing with the
 * data. The receipt is queued before the payload is checked, so it goes out even when the payload
 * is cut short.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class OnlineMessageHandler implements PacketHandler {

    private Context context;
    private String tag = "JNTPushService";

    public OnlineMessageHandler(SocketChannel channel, Context context) {
        this.context = context;
    }

    private static void handleReceipt(ByteBuffer dataBuffer) {
        // the receipt payload is not processed
        dataBuffer.array();
    }

    private void broadcastOnline(ByteBuffer dataBuffer, byte[] identifier, byte online) {
        String appID = DeviceIdCodec.encode(identifier);
        try {
            String string = new String(dataBuffer.array(), "UTF8");
            RegistrationStore registrationStore = new RegistrationStore(context);
            String packageName = registrationStore.get(appID);

            AppVerifier appVerifier = new AppVerifier(context);
            if (appVerifier.isAllowed(appID)) {

                // Both checks must pass: a disallowed app gets nothing, and an allowed app without
                // a stored package name only logs an error.
                if (!"NULL".equals(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction("com.wellelia.pushservice.MESSAGE");
                    intent.putExtra("MessageMethod", "online");
                    intent.putExtra("MessageType", online);
                    intent.putExtra("Message", string);
                    // setPackage limits delivery to receivers in that one app.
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

    private static void handleFailure(ByteBuffer dataBuffer) {
        // the failure payload is not processed
        dataBuffer.array();
    }

    @Override
    public void handle(ByteBuffer buffer) {
        // Body layout: client (4), server (4), sequence (4), session (2), type (1), identifier
        // (8), payload length (2), then the payload, so 25 bytes precede the payload.
        int client = buffer.getInt();
        int server = buffer.getInt();
        int sequence = buffer.getInt();

        short sessionID = buffer.getShort();

        MessageFactory messageBuilder = new MessageFactory(context);
        ByteBuffer reply = messageBuilder.buildReceipt(client, server,
                sequence, sessionID);

        PushClient pushClient = PushClient.getInstance(context);
        pushClient.enqueueWrite(reply);

        byte online;

        byte[] identifier = new byte[8];

        online = buffer.get();
        buffer.get(identifier);

        int dataLength = buffer.getShort() & 0xFFFF;
        // A null slice (fewer bytes left than dataLength) drops the payload without error; the
        // receipt has already been queued.
        ByteBuffer dataBuffer = DeviceIdCodec.slice(buffer, dataLength);
        if (dataBuffer == null) {
            return;
        }

        switch (online) {
            case 0x00:
                broadcastOnline(dataBuffer, identifier, online);
                break;

            case 0x01:
                handleReceipt(dataBuffer);
                break;

            case 0x02:
                handleFailure(dataBuffer);
                break;

            default:
                break;
        }
    }
}
