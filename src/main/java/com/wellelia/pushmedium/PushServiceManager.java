/*
 * Client-side helpers that reach PushService through intents aimed at the caller's own package.
 * bind and unbind wrap a ServiceConnection with a NORMAL intent. initWithApplicationID starts the
 * service with a REGISTRATION intent that carries the lowercased app ID and the caller's package
 * name.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class PushServiceManager {

    public static void bind(Context context, ServiceConnection sc) {
        Intent intent = new Intent();
        intent.setAction("com.wellelia.pushservice.NORMAL");
        intent.putExtra("ServicePriority", 100);
        intent.setPackage(context.getPackageName());
        // Flag 0 means binding does not create the service, so it must already be started.
        context.bindService(intent, sc, 0);
    }


    public static void initWithApplicationID(Context context, String appID) {
        Intent intent = new Intent();
        intent.putExtra("ServicePriovity", 100);
        intent.putExtra("packageName", context.getPackageName());
        // Throws NullPointerException when appID is null.
        intent.putExtra("appID", appID.toLowerCase());
        intent.setAction("com.wellelia.pushservice.REGISTRATION");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static void unbind(Context context, ServiceConnection sc) {
        context.unbindService(sc);
    }
}
