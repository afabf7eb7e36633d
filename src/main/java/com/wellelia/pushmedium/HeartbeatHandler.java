/*
 * Packet handler that, whatever the packet contains, logs a damaged client token, clears the
 * stored token and throws IOException to its caller.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HeartbeatHandler implements PacketHandler {

    private String logTag = "JNTPushService";

    private Context context;

    public HeartbeatHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer packet) throws IOException {
        Log.e(logTag, "-client_token damaged,  apply again-");
        TokenStore.getInstance(context).clearToken();
        throw new IOException();
    }
}
