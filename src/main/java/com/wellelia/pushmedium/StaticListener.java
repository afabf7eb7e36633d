/*
 * Broadcast receiver that reacts to package removal, connectivity changes, screen-on and boot. A
 * removed package with a RegistrationStore entry is moved into TagStore with enableDecre, unless
 * TagStore already holds it; it is then dropped from RegistrationStore and, where present, from
 * TagListStore. Connectivity and screen-on reset PushClient.networkRetries and queue a packet on
 * an open channel, and screen-on and boot also start PushService with a NORMAL intent. Any
 * exception is swallowed so that the receiver never crashes.
 */
package com.wellelia.pushmedium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import java.nio.ByteBuffer;

public class StaticListener extends BroadcastReceiver {

    private String logTag = "JNTPushService";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        // Strip the "package:" prefix of the data URI
                        String packageName = intent.getDataString().substring(8, intent.getDataString().length());
                        RegistrationStore store = new RegistrationStore(context);
                        // A package absent from RegistrationStore is ignored, even if TagListStore
                        // holds it.
                        String applicationID = store.getApplicationID(packageName);
                        if (!"NULL".equals(applicationID)) {
                            TagListStore listStore = new TagListStore(context);
                            if (!"NULL".equals(listStore.getApplicationID(packageName))) {
                                TagStore tagStore = new TagStore(context);
                                // TagStore keeps the first ID recorded for a package, and
                                // enableDecre is set only when a new TagStore entry is made.
                                if ("NULL".equals(tagStore.getApplicationID(packageName))) {
                                    tagStore.add(applicationID, packageName);
                                    store.remove(applicationID);
                                    listStore.remove(applicationID);
                                    TagSyncService syncService = new TagSyncService(context);
                                    syncService.enableDecre();
                                } else {
                                    listStore.remove(applicationID);
                                    store.remove(applicationID);
                                }
                            } else {
                                TagStore tagStore = new TagStore(context);
                                if ("NULL".equals(tagStore.getApplicationID(packageName))) {
                                    tagStore.add(applicationID, packageName);
                                    store.remove(applicationID);
                                    TagSyncService syncService = new TagSyncService(context);
                                    syncService.enableDecre();
                                } else {
                                    store.remove(applicationID);
                                }
                            }
                        }
                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        // Resets the shared retry counter to 0 before anything else.
                        PushClient.networkRetries = 0;
                        PushClient pushClient = PushClient.getInstance(context);
                        // With no channel nothing is queued, so only the counter reset takes
                        // effect.
                        if (PushClient.channel != null) {
                            MessageFactory factory = new MessageFactory(context);
                            ByteBuffer packet = factory.buildAckPacket();
                            pushClient.enqueueWrite(packet);
                        }

                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        PushClient.networkRetries = 0;
                        PushClient pushClient = PushClient.getInstance(context);
                        if (PushClient.channel != null) {
                            MessageFactory factory = new MessageFactory(context);
                            ByteBuffer packet = factory.buildAckPacket();
                            pushClient.enqueueWrite(packet);
                        }
                        // Starting with NORMAL creates the service if it was stopped and otherwise
                        // only delivers an intent that onStart leaves unhandled.
                        Intent normalIntent = new Intent();
                        normalIntent.setAction("com.wellelia.pushservice.NORMAL");
                        normalIntent.putExtra("ServicePriority", 100);
                        normalIntent.setPackage(context.getPackageName());
                        context.startService(normalIntent);
                    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        Intent normalIntent = new Intent();
                        normalIntent.setAction("com.wellelia.pushservice.NORMAL");
                        normalIntent.putExtra("ServicePriority", 100);
                        normalIntent.setPackage(context.getPackageName());
                        context.startService(normalIntent);
                        Log.d(logTag, "-device boot-");
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
