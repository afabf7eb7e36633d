package com.wellelia.pushmedium;

import android.content.Context;

import java.util.Map;

/**
 * Apps removed from the device whose tag remove the server has not confirmed yet: application id
 * to package name.
 */
public class TagStore extends PreferenceStore {

    public TagStore(Context context) {
        super(context, "push_tag");
    }

    public void add(String appID, String packageName) {
        put(appID, packageName);
    }

    public String getApplicationID(String packageName) {
        return findKey(packageName);
    }

    public Map<String, ?> getEntries() {
        return prefs.getAll();
    }
}
