/*
 * Holds the client token in a singleton and keeps copies in a private SharedPreferences file and a
 * private token.dat file. getToken reads the preferences first, falls back to the file, and then
 * to the in-memory copy. It throws TokenUnavailableException after 31 misses in a row. saveToken
 * writes all three copies, and clearToken wipes them.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TokenStore {

    private static TokenStore instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Starts as "NULL", so getToken returns that string when nothing has been stored yet.
     */
    private String token = "NULL";
    private int failCount = 0;

    private TokenStore(Context context) {
        this.context = context;
    }

    public static TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context);
        }

        return instance;
    }

    private String readTokenFile() {
        String res = null;

        try {
            FileInputStream fis = context.openFileInput("token.dat");
            // For a local file, available() gives the full remaining length, so one read fills the
            // array. Any failure, including a missing file, returns null.
            byte[] token = new byte[fis.available()];
            fis.read(token);
            fis.close();
            res = new String(token);

        } catch (Exception ex) {

        }

        return res;
    }

    public void saveToken(String token) {
        this.token = token;

        // The preferences copy is committed synchronously before the file copy is written; a
        // failed file write leaves the preferences copy in place.
        prefs = context.getSharedPreferences("client_token",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("client_token", token);
        editor.commit();

        try {
            FileOutputStream fos;
            fos = context.openFileOutput("token.dat", Context.MODE_PRIVATE);
            // getBytes here and new String in readTokenFile both use the platform default charset,
            // so they match on one device.
            byte[] bytes = token.getBytes();
            fos.write(bytes);
            fos.close();

        } catch (Exception ex) {

        }
    }

    public String getToken() throws TokenUnavailableException {
        prefs = context.getSharedPreferences("client_token",
                Context.MODE_PRIVATE);
        String token = prefs.getString("client_token", null);

        // The file is read only when the preferences have no token.
        if (token == null) {
            token = readTokenFile();
        }

        // Up to 30 failures in a row return the in-memory token; the 31st resets the count and
        // throws. A stored token resets the count.
        if (token == null) {
            failCount++;
            if (failCount > 30) {
                failCount = 0;
                throw new TokenUnavailableException();
            } else {
                token = this.token;
            }
        } else {
            failCount = 0;
        }

        return token;
    }

    /**
     * Clears every copy: the preferences, token.dat and the in-memory token, which goes back to
     * "NULL".
     */
    public void clearToken() {

        prefs = context.getSharedPreferences("client_token",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.clear();
        editor.commit();
        // deleteFile returns false for a missing file without throwing, so clearing twice is
        // harmless.
        context.deleteFile("token.dat");
        this.token = "NULL";
    }
}
