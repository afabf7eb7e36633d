package com.wellelia.pushmedium;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A refused request: code (1) and the sequence of the request (4).
 */
public class ErrorHandler implements PacketHandler {

    private String tag = "JNTPushService";

    @Override
    public void handle(ByteBuffer buffer) {
        // One code byte, then a 4-byte sequence, read in the buffer's byte order.
        byte code = buffer.get();
        int sequence = buffer.getInt();
        Log.e(tag, "-request " + sequence + " refused, code " + code + "-");
    }
}
