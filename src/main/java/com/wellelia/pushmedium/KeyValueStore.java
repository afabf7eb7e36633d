/*
 * String-to-string storage with lookup in both directions, listing of all keys or values, and
 * clearing.
 */
package com.wellelia.pushmedium;

import java.util.ArrayList;

public interface KeyValueStore {

    public abstract void put(String key, String value);

    public abstract void remove(String key);

    public abstract String findKey(String value);

    public abstract String get(String key);

    public abstract ArrayList keys();

    public abstract void clear();

    public abstract ArrayList values();
}
