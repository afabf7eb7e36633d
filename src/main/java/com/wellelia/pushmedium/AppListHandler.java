/*
 * Parses a body that names an IPv4 host, a port and a list of 8-byte app identifiers, then hands
 * them to an OfflineMessageTask on a new thread, so the reading thread returns at once.
 */
package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AppListHandler implements PacketHandler {

    private Context context;

    public AppListHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 3; i++) {
            sb.append(buffer.get() & 0xFF);
            sb.append(".");
        }

        sb.append(buffer.get() & 0xFF);
        String host = sb.toString();

        short port = buffer.getShort();

        List<byte[]> list = new ArrayList<>();
        int identifierLength = 8;
        int numberOfApps = buffer.getShort() & 0xFFFF;

        // The loop stops at the stated count or when fewer than 8 bytes remain, so a short body
        // yields a shorter list instead of an exception.
        for (int i = 0; i < numberOfApps
                && buffer.remaining() >= identifierLength; i++) {
            byte[] identifier = new byte[identifierLength];
            buffer.get(identifier);
            list.add(identifier);
        }

        new Thread(new OfflineMessageTask(this,
                context, list, host, port)).start();
    }
}
