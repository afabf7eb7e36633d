package com.wellelia.pushmedium;

import android.content.Context;

/**
 * Apps registering whose tag add the server has not confirmed yet: application id to package name.
 */
public class TagListStore extends PreferenceStore {

    public TagListStore(Context context) {
        super(context, "push_tag_list");
    }

    /**
     * The entry stays until TagAddHandler moves it to RegistrationStore on the server's
     * confirmation.
     */
    public void add(String appID, String packageName) {
        put(appID, packageName);
    }

    public String getApplicationID(String packageName) {
        return findKey(packageName);
    }
}
