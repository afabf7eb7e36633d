package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The server turns the push channel of an app off.
 */
public class CloseHandler implements PacketHandler {

    private Context context;

    public CloseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) {
        // The body is the 8-byte application id, stored as lower-case hex to match AppVerifier
        // keys.
        byte[] identifier = new byte[8];
        buffer.get(identifier);
        new AppVerifier(context).setStatus(DeviceIdCodec.encode(identifier), false);
    }
}
