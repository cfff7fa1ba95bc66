/*
 * Keeps an ordered list of listeners, each added at most once, and after each of four lifecycle
 * callbacks has run in the base Activity, calls the matching hook on every listener in
 * registration order, passing this activity. EmptyLifecycleListener gives no-op hooks, so a
 * subclass can override only the ones it needs.
 */
package com.symeVex.android.lspPrep.cropimage;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that forwards its create, destroy, start and stop callbacks to the
 * registered {@link LifecycleListener}s.
 */
abstract class LifecycleActivity extends Activity {
    /**
     * Each callback walks this list with a for-each loop, so adding or removing a listener from
     * inside a hook throws ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public static interface LifecycleListener {
        void onHostCreate(LifecycleActivity activity);

        void onHostDestroy(LifecycleActivity activity);

        void onHostStart(LifecycleActivity activity);

        void onHostStop(LifecycleActivity activity);
    }

    public static class EmptyLifecycleListener implements LifecycleListener {
        public void onHostCreate(LifecycleActivity activity) {
        }

        public void onHostDestroy(LifecycleActivity activity) {
        }

        public void onHostStart(LifecycleActivity activity) {
        }

        public void onHostStop(LifecycleActivity activity) {
        }
    }

    public void addListener(LifecycleListener listener) {
        // contains uses equals, so a listener equal to one already registered is ignored and is
        // notified once per callback.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    @Override protected void onCreate(final Bundle savedState) {
        // The super call runs first in every callback, so listeners see the activity after the
        // base Activity has done its own work.
        super.onCreate(savedState);
        for (final LifecycleListener listener : listeners) {
            // A listener added after onCreate has run never receives onHostCreate for this
            // activity.
            listener.onHostCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (final LifecycleListener listener : listeners) {
            listener.onHostDestroy(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (final LifecycleListener listener : listeners) {
            listener.onHostStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (final LifecycleListener listener : listeners) {
            listener.onHostStop(this);
        }
    }
}
