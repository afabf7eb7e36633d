package com.wellelia.pushmedium;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * Asks for a token (topic 0x02, empty body) on a blocking, unencoded connection of its own to the
 * address PushClient uses; the answer body is the token in ASCII. True once the token is saved.
 */
public class TokenRequester {

    private Context context;
    private String tag = "JNTPushService";

    public TokenRequester(Context context) {
        this.context = context;
    }

    public boolean request() {
        PushClient client = PushClient.getInstance(context);
        try (SocketChannel channel = SocketChannel.open(
                new InetSocketAddress(client.getServerAddress(), client.getServerPort()))) {
            MessageFactory factory = new MessageFactory(context);
            BufferReader.writeFully(channel, factory.build(0x00, 0x02, new byte[0]));

            // prefix and header; the body length sits at offset 6
            ByteBuffer header = BufferReader.readFully(channel, 12);
            if (header == null) {
                throw new IOException();
            }
            ByteBuffer body = BufferReader.readFully(channel, header.getShort(6) & 0xFFFF);
            if (body == null) {
                throw new IOException();
            }
            TokenStore.getInstance(context).saveToken(new String(body.array(), StandardCharsets.US_ASCII));
            return true;
        } catch (IOException e) {
            Log.e(tag, "-token request failed-");
            return false;
        }
    }
}
