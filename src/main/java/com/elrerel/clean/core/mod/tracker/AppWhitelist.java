/*
 * Keeps an in-memory list of package names and tells registered listeners when one is added,
 * removed or deleted. Listeners are called synchronously, in registration order, on the calling
 * thread, and only when the list actually changes; clear and direct edits through getPackages
 * notify nobody.
 */
package com.elrerel.clean.core.mod.tracker;

import android.content.Context;

import java.util.ArrayList;

public class AppWhitelist {
    private ArrayList<Listener> listeners;
    private ArrayList<String> packages;
    private static AppWhitelist instance;

    private AppWhitelist() {
        this.listeners = new ArrayList<>();
        this.packages = new ArrayList<>();
    }

    /**
     * The context is ignored; every caller shares one instance.
     */
    public static AppWhitelist getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppWhitelist();
        }
        return instance;
    }

    public boolean containsPackage(String pkg) {
        return packages.contains(pkg);
    }

    public void addListener(Listener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (!listeners.remove(listener)) {
            listeners.remove(listener);
        }
    }

    public void addPackage(String pkg) {
        if (!packages.contains(pkg)) {
            packages.add(pkg);
            // A listener must not add or remove listeners here: the for-each over the ArrayList
            // would throw ConcurrentModificationException.
            for (Listener listener : listeners) {
                listener.onPackageAdded(pkg);
            }
        }
    }

    public void removePackage(String pkg) {
        if (packages.contains(pkg)) {
            packages.remove(pkg);
            for (Listener listener : listeners) {
                listener.onPackageRemoved(pkg);
            }
        }
    }

    /**
     * Same as removePackage but calls onPackageDeleted, so listeners can tell the two cases apart.
     */
    public void deletePackage(String pkg) {
        if (packages.contains(pkg)) {
            packages.remove(pkg);
            for (Listener listener : listeners) {
                listener.onPackageDeleted(pkg);
            }
        }
    }

    public void clear() {
        packages.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getPackages() {
        return packages;
    }

    public interface Listener {
        void onPackageAdded(String pkg);
        void onPackageRemoved(String pkg);
        void onPackageDeleted(String pkg);
    }
}
