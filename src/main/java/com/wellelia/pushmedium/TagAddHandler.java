package com.wellelia.pushmedium;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The server took the tag add of an app: it moves from TagListStore to RegistrationStore.
 */
public class TagAddHandler implements PacketHandler {

    private Context context;

    public TagAddHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(ByteBuffer buffer) {
        byte[] identifier = new byte[8];
        buffer.get(identifier);
        String appID = DeviceIdCodec.encode(identifier);

        TagListStore listStore = new TagListStore(context);
        String packageName = listStore.get(appID);
        // An id whose package reads "NULL" is left where it is.
        if (!"NULL".equals(packageName)) {
            new RegistrationStore(context).add(appID, packageName);
            listStore.remove(appID);
        }

        PushClient client = PushClient.getInstance(context);
        if (client.getMsgPending() > 0) {
            // Never taken below 0; each confirmation answers one request that KeepAlive counted.
            client.setMsgPending((byte) (client.getMsgPending() - 1));
        }
        // Once no add is left, the add flag is turned off so KeepAlive stops queuing 0x06.
        if (listStore.keys().isEmpty()) {
            new TagSyncService(context).disableIncre();
        }
    }
}
