/*
 * Keeps a registry of observers as weak references so a registered observer can still be garbage
 * collected. Every access to the reference list is synchronized on that list. Subclasses call
 * getObservers to collect the observers still alive before notifying them.
 */
package com.drarinor.applib.notify;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ObserverNotifier<T> {
    public static final String TAG = "BaseNotify";

    // 弱引用
    public final List<WeakReference<T>> observerRefs = new ArrayList<>();
    public final List<T> observers = new ArrayList<>();

    public void register(T observer) {
        if (observer == null) {
            Log.w(TAG, "fail to register observer of a null reference");
        } else {
            synchronized (observerRefs){
                boolean isExist = false;
                // Duplicates are found by identity, so registering the same object twice stores it
                // once.
                for (WeakReference<T> ref : observerRefs) {
                    if (ref.get() == observer) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    observerRefs.add(new WeakReference<>(observer));
                }
            }
        }
    }

    public void unregister(T observer) {
        if (observer != null) {
            synchronized (observerRefs) {
                for (Iterator<WeakReference<T>> iter = observerRefs.iterator(); iter.hasNext(); ) {
                    // Matches by equals and removes only the first matching entry.
                    if (observer.equals(iter.next().get())) {
                        iter.remove();
                        break;
                    }
                }
            }
        } else {
            Log.w(TAG, "fail to unregister observer of a null reference");
        }
    }

    public void clear() {
        synchronized (observerRefs) {
            observerRefs.clear();
        }
    }

    /**
     * Counts stored references, including ones whose observer has already been collected.
     */
    public int size() {
        synchronized (observerRefs) {
            return observerRefs.size();
        }
    }

    protected List<T> getObservers() {
        synchronized (observerRefs) {
            // The returned list is this shared field, cleared and refilled on each call, so an
            // earlier result changes when this runs again.
            observers.clear();
            for (WeakReference<T> ref : observerRefs) {
                T observer = ref != null ? ref.get() : null;
                if (observer != null) {
                    observers.add(observer);
                }
            }
            return observers;
        }
    }
}
