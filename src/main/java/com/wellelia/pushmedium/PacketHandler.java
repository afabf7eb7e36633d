package com.wellelia.pushmedium;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes the decoded body of one received packet (null for a topic without a body).
 */
public interface PacketHandler {

    /**
     * buffer may be null, so handlers of topics without a body must not read it.
     */
    public abstract void handle(ByteBuffer buffer) throws IOException;
}
