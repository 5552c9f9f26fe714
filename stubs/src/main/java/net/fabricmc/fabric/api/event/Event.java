// Stand-in for Fabric API's Event: listeners in the order they register.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host fires the event by handing it each listener in turn. */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
