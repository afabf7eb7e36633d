package com.wellelia.pushmedium;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The login address a token carries: IPv4 address (4 bytes), then the port (2, little-endian).
 */
public class ServerConfig {

    private ByteBuffer buffer;
    private String host;
    private int port;

    // null for a token of the wrong form
    public ByteBuffer parse(String token) {
        if (!DeviceIdCodec.isValid(token)) {
            return null;
        }
        // Little-endian, so the port reads low byte first, e.g. bytes 0x50 0x00 give port 80.
        buffer = ByteBuffer.wrap(DeviceIdCodec.hexToBytes(token));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    public void apply(ByteBuffer buffer) {
        // Each byte is masked so values over 127 print unsigned; apply reads 6 bytes from the
        // buffer's current position.
        host = (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "."
                + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF);
        port = buffer.getShort() & 0xFFFF;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void reset() {
        host = null;
        port = 0;
    }

    public void release() {
        buffer = null;
    }
}
