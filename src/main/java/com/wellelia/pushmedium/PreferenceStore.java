package com.wellelia.pushmedium;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * SharedPreferences-backed store; missing keys and failed lookups return the string "NULL" instead
 * of null.
 */
public class PreferenceStore implements KeyValueStore {
    protected Context context;
    protected SharedPreferences.Editor editor;
    protected SharedPreferences prefs;

    public PreferenceStore(Context context, String str) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(str, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    @Override
    public void put(String str, String str2) {
        // Writes are serialized on the shared editor, and each one commits at once.
        synchronized (editor) {
            this.editor.putString(str, str2);
            this.editor.commit();
        }
    }

    @Override
    public void remove(String str) {
        synchronized (editor) {
            this.editor.remove(str);
            this.editor.commit();
        }
    }

    /**
     * Reverse lookup by value; with duplicate values, whichever entry getAll yields first wins.
     */
    @Override
    public String findKey(String str) {
        for (Map.Entry entry : this.prefs.getAll()
                .entrySet()) {
            if (str.equals(entry.getValue()
                    .toString())) {
                return entry.getKey()
                        .toString();
            }
        }

        return "NULL";
    }

    /**
     * The default is the "NULL" marker that callers compare against.
     */
    @Override
    public String get(String str) {
        return this.prefs.getString(str, "NULL");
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

    /**
     * Values are converted with toString, so values of any stored type come back as text.
     */
    @Override
    public ArrayList values2() {
        ArrayList arrayList = new ArrayList();

        for (Object next : this.prefs.getAll()
                .values()) {
            arrayList.add(next.toString());
        }

        return arrayList;
    }
}
