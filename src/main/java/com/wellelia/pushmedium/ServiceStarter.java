package com.wellelia.pushmedium;

import android.content.Context;

/**
 * Body of the thread PushService starts: the connect loop of PushClient, which blocks until stop
 * or token failure.
 */
public class ServiceStarter implements Runnable {

    private Context context;

    public ServiceStarter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Blocks this thread until the loop ends; run returns only then.
        PushClient.getInstance(context).runConnectLoop();
    }
}
