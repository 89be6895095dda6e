/*
 * Stand-in for LifecycleRegistry of android.arch.lifecycle:runtime, which is served only as an AAR.
 * Called members only: it keeps the owner's state and hands each event to its observers through
 * the served Lifecycling adapters.
 */
package android.arch.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, GenericLifecycleObserver> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                state = State.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                state = State.STARTED;
                break;
            case ON_RESUME:
                state = State.RESUMED;
                break;
            case ON_DESTROY:
                state = State.DESTROYED;
                break;
            default:
                throw new IllegalArgumentException("Unexpected event value " + event);
        }
        for (GenericLifecycleObserver observer : observers.values().toArray(new GenericLifecycleObserver[0])) {
            observer.onStateChanged(owner, event);
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // The library's LifecycleRegistry replays events to bring a new observer up to the current
        // state and ignores a duplicate add. This stub dispatches nothing on add and replaces the
        // adapter.
        observers.put(observer, Lifecycling.getCallback(observer));
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
