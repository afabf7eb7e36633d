/*
 * Implements KeyValueStore on one private SharedPreferences file named by the caller. Writes go
 * through a single editor and are committed synchronously under a lock on that editor, so writers
 * sharing an instance do not interleave. Reads go straight to the preferences. A missing key or
 * unmatched value comes back as the string "NULL", which callers compare against.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class PreferenceStore implements KeyValueStore {
    protected Context context;
    protected SharedPreferences.Editor editor;
    protected SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    @Override
    public void put(String key, String value) {
        // commit blocks until the change is written, so a following get on any instance sees it.
        synchronized (editor) {
            this.editor.putString(key, value);
            this.editor.commit();
        }
    }

    @Override
    public void remove(String key) {
        synchronized (editor) {
            this.editor.remove(key);
            this.editor.commit();
        }
    }

    @Override
    public String findKey(String value) {
        // Linear scan over all entries that returns the first key whose value's text equals the
        // argument. The order of getAll is unspecified, so with duplicate values any matching key
        // may be returned. A null argument throws NullPointerException.
        for (Map.Entry entry : this.prefs.getAll()
                .entrySet()) {
            if (value.equals(entry.getValue()
                    .toString())) {
                return entry.getKey()
                        .toString();
            }
        }

        return "NULL";
    }

    @Override
    public String get(String key) {
        return this.prefs.getString(key, "NULL");
    }

    @Override
    public ArrayList keys() {
        ArrayList arrayList = new ArrayList();

        for (String next : this.prefs.getAll()
                .keySet()) {
            arrayList.add(next.toString());
        }

        return arrayList;
    }

    @Override
    public void clear() {
        synchronized (editor) {
            this.editor.clear();
            this.editor.commit();
        }
    }

    @Override
    public ArrayList values() {
        ArrayList arrayList = new ArrayList();

        for (Object next : this.prefs.getAll()
                .values()) {
            arrayList.add(next.toString());
        }

        return arrayList;
    }
}
