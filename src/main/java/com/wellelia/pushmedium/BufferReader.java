/*
 * Helpers that make a SocketChannel behave in a blocking way: writeFully pushes a whole buffer out
 * and readFully collects an exact number of bytes into a little-endian buffer. Both retry when the
 * channel moves zero bytes and sleep between attempts. Writes give up after a bounded number of
 * empty attempts in a row, while reads give up after a bounded number of empty attempts in total.
 */
package com.wellelia.pushmedium;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class BufferReader {

    /**
     * Writes from the buffer's current position, but limit counts the remaining bytes down from
     * the buffer's limit, so the buffer should start at position 0. A null buffer does nothing.
     * The seventh zero-byte write in a row throws, after six 200 ms sleeps.
     */
    public static void writeFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        if (buffer != null) {
            int limit = buffer.limit();
            int retries = 0;
            while (limit > 0) {
                int rc = channel.write(buffer);
                if (rc < 0) {
                    throw new IOException();
                } else if (rc == 0) {
                    if (retries > 5) {
                        throw new IOException();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    retries++;
                } else {
                    limit -= rc;
                    retries = 0;
                }
            }
        }
    }

    /**
     * Returns a flipped buffer holding exactly size bytes, or null for a null channel, zero size,
     * end of stream, an IOException, or more than 60 empty reads in total, each followed by a
     * one-second sleep. Example: size 10 read as 4 and then 6 bytes brings size to 0, and the
     * result has position 0 and limit 10.
     */
    public static ByteBuffer readFully(SocketChannel channel, int size) {
        ByteBuffer buffer = null;
        int retries = 0;
        buffer = ByteBuffer.allocate(size);
        // Multi-byte values read from the result are little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (channel != null && size > 0 && buffer.capacity() == size) {
            buffer.position(0);
            buffer.limit(size);
            while (true) {
                if (retries > 60) {
                    buffer = null;
                    break;
                }
                try {
                    int rc = channel.read(buffer);
                    if (rc < 0) {
                        buffer = null;
                        break;
                    } else if (rc == 0) {
                        retries++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else if ((size -= rc) == 0) {
                        break;
                    }
                } catch (IOException e) {
                    buffer = null;
                    break;
                }

            }
            if (buffer != null) {
                buffer.flip();
            }
        } else {
            buffer = null;
        }
        return buffer;
    }
}
