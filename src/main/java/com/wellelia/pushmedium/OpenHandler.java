package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The server turns the push channel of an app on.
 */
public class OpenHandler implements PacketHandler {

    private Context context;

    public OpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) {
        // The body is the 8-byte application id, stored as lower-case hex so isAllowed finds it.
        byte[] identifier = new byte[8];
        buffer.get(identifier);
        new AppVerifier(context).setStatus(DeviceIdCodec.encode(identifier), true);
    }
}
