package com.wellelia.pushmedium;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push channel switch of each app, by lower-case application id; an app is allowed until its
 * channel is closed.
 */
public class AppVerifier {

    private SharedPreferences prefs;

    public AppVerifier(Context context) {
        prefs = context.getSharedPreferences("push_status", Context.MODE_PRIVATE);
    }

    public boolean isAllowed(String appID) {
        return getStatus(appID);
    }

    public boolean getStatus(String appID) {
        // An id never stored counts as allowed, by the default true.
        return prefs.getBoolean(appID, true);
    }

    public void setStatus(String appID, boolean status) {
        // Stored lower-case; ids from DeviceIdCodec.encode are already lower-case hex.
        prefs.edit().putBoolean(appID.toLowerCase(), status).commit();
    }
}
