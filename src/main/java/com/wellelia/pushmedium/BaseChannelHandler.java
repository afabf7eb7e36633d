/*
 * Holds a socket channel and an Android context for subclasses, which implement readMessage to
 * pull incoming data from that channel.
 */
package com.wellelia.pushmedium;

import android.content.Context;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public abstract class BaseChannelHandler {

    public Context context;
    public SocketChannel channel;

    public BaseChannelHandler(SocketChannel channel, Context context) {
        this.channel = channel;
        this.context = context;
    }

    public abstract void readMessage() throws IOException;

}
