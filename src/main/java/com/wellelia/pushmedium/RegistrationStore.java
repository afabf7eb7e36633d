package com.wellelia.pushmedium;

import android.content.Context;

import java.util.ArrayList;

/**
 * Registered apps: application id to package name.
 */
public class RegistrationStore extends PreferenceStore {

    /**
     * A separate preferences file from TagListStore; an app moves here once its tag add is
     * confirmed.
     */
    public RegistrationStore(Context context) {
        super(context, "push_registration");
    }

    public void add(String appID, String packageName) {
        put(appID, packageName);
    }

    public String getApplicationID(String packageName) {
        return findKey(packageName);
    }

    public ArrayList<String> getPackageNames() {
        return values();
    }
}
