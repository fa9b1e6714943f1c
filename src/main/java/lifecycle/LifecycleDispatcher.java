package lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import y0.ObserverUtils;

class LifecycleDispatcher implements LifecycleOwner {

    /**
     * Weak keys let an observer that is no longer referenced elsewhere drop out without
     * removeObserver being called.
     */
    private final Set observers = Collections.newSetFromMap(new WeakHashMap());
    private boolean destroyed;
    private boolean started;

    void destroy() {
        // The flag is set before notifying, so an observer added from inside a callback is
        // replayed into the destroyed state by addObserver.
        destroyed = true;
        for (LifecycleObserver observer : (List<LifecycleObserver>) ObserverUtils.snapshot(observers)) {
            observer.onDestroy();
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    void start() {
        started = true;
        for (LifecycleObserver observer : (List<LifecycleObserver>) ObserverUtils.snapshot(observers)) {
            observer.onStart();
        }
    }

    void stop() {
        started = false;
        for (LifecycleObserver observer : (List<LifecycleObserver>) ObserverUtils.snapshot(observers)) {
            observer.onStop();
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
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
