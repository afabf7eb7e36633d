package com.wellelia.pushmedium;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of pending tag requests: "incre" while TagListStore apps await their add, "decre" while
 * TagStore apps await their remove; KeepAlive sends the requests while a flag is on.
 */
public class TagSyncService {

    private SharedPreferences prefs;

    public TagSyncService(Context context) {
        prefs = context.getSharedPreferences("push_tag_sync", Context.MODE_PRIVATE);
    }

    private void setFlag(String name, boolean value) {
        prefs.edit().putBoolean(name, value).commit();
    }

    public void enableIncre() {
        setFlag("incre", true);
    }

    public void disableIncre() {
        setFlag("incre", false);
    }

    public boolean isIncre() {
        return prefs.getBoolean("incre", false);
    }

    public void enableDecre() {
        setFlag("decre", true);
    }

    public void disableDecre() {
        setFlag("decre", false);
    }

    public boolean isDecre() {
        return prefs.getBoolean("decre", false);
    }
}
