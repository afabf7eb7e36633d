/*
 * Reads a packet header of type, length and one skipped byte, in the packet's byte order. For
 * types 20201 and 20301 it reads length more bytes from the socket, decrypts them with the shared
 * CryptoCodec and logs the first eight bytes in encoded form. A failed read throws IOException,
 * and all other types are ignored.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ServerMessageHandler implements PacketHandler {

    private SocketChannel channel;

    public ServerMessageHandler(SocketChannel channel, Context context) {
        this.channel = channel;
    }

    @Override
    public void handle(ByteBuffer packet) throws IOException {
        CryptoCodec codec = CryptoCodec.getInstance();
        short type = packet.getShort();
        short length = packet.getShort();
        packet.get();
        if (type == 20201 ||
                type == 20301) {
            ByteBuffer data = BufferReader.readFully(this.channel, length);
            if (data != null) {
                codec.decrypt(data);
                byte[] valArray = new byte[8];
                data.get(valArray);
                Log.d("feedback for request msg", DeviceIdCodec.encode(valArray));
            } else {
                throw new IOException();
            }
        }
    }
}
