package com.wellelia.pushmedium;

import java.util.HashMap;

/**
 * Process-wide map of the service's threads by name.
 */
public class ThreadRegistry {

    private static ThreadRegistry instance = null;
    private HashMap<String, Thread> threads = new HashMap<String, Thread>();

    public static ThreadRegistry getInstance() {
        if (instance == null) {
            instance = new ThreadRegistry();
        }
        return instance;
    }

    public void clearThreads() {
        threads.clear();
    }

    public void putThread(String name, Thread thread) {
        threads.put(name, thread);
    }
}
