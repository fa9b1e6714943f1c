package lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

class LifecycleDispatcher implements Lifecycle {

    /**
     * Weak keys let an observer that is no longer referenced elsewhere drop out without
     * removeListener being called.
     */
    private final Set<LifecycleListener> observers =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean destroyed;
    private boolean started;

    void destroy() {
        // The flag is set before notifying, so an observer added from inside a callback is
        // replayed into the destroyed state by addListener.
        destroyed = true;
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onDestroy();
        }
    }

    @Override
    public void removeListener(LifecycleListener observer) {
        observers.remove(observer);
    }

    void start() {
        started = true;
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onStart();
        }
    }

    void stop() {
        started = false;
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onStop();
        }
    }

    @Override
    public void addListener(LifecycleListener observer) {
        observers.add(observer);
        // Bring the new observer up to the current state right away
        if (destroyed) {
            observer.onDestroy();
        } else if (started) {
            observer.onStart();
        } else {
            observer.onStop();
        }
    }

}
