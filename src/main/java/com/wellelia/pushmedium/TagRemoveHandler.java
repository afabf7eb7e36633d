package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The server took the tag remove of an app: it leaves TagStore.
 */
public class TagRemoveHandler implements PacketHandler {

    private Context context;

    public TagRemoveHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) {
        byte[] identifier = new byte[8];
        buffer.get(identifier);

        TagStore tagStore = new TagStore(context);
        tagStore.remove(DeviceIdCodec.encode(identifier));

        PushClient client = PushClient.getInstance(context);
        if (client.getMsgPending() > 0) {
            client.setMsgPending((byte) (client.getMsgPending() - 1));
        }
        if (tagStore.getEntries().size() == 0) {
            new TagSyncService(context).disableDecre();
        }
    }
}
