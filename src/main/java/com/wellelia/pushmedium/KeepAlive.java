package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.channels.SocketChannel;

/**
 * Queues the pending tag requests while nothing awaits a reply: an add (0x06) per TagListStore
 * app while the add flag is on, a remove (0x05) per TagStore app while the remove flag is on.
 */
public class KeepAlive {

    private Context context;

    public KeepAlive(Context context) {
        this.context = context;
    }

    // The requests go through PushClient.enqueueWrite, which encodes them on the next flush
    // and counts each one in msgPending.
    public void ping(SocketChannel channel) {
        PushClient client = PushClient.getInstance(context);
        // Skipped while any request awaits a reply, so pending tag requests are not queued twice.
        if (client.getMsgPending() > 0) {
            return;
        }

        TagSyncService syncService = new TagSyncService(context);
        MessageFactory factory = new MessageFactory(context);
        if (syncService.isIncre()) {
            for (Object appID : new TagListStore(context).keys()) {
                // Every stored app is sent again on each ping until its confirmation clears it
                // from the store.
                client.enqueueWrite(factory.build(0x00, 0x06, DeviceIdCodec.hexToBytes((String) appID)));
            }
        }
        if (syncService.isDecre()) {
            for (Object appID : new TagStore(context).keys()) {
                client.enqueueWrite(factory.build(0x00, 0x05, DeviceIdCodec.hexToBytes((String) appID)));
            }
        }
    }
}
