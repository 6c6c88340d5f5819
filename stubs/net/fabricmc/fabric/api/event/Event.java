// Stand-in for Fabric API: an event that keeps its listeners and that the host fires with the client.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_310;

public final class Event {
    private final List<Consumer<class_310>> listeners = new CopyOnWriteArrayList<>();

    public void register(Consumer<class_310> listener) {
        listeners.add(listener);
    }

    public void fire(class_310 client) {
        for (Consumer<class_310> listener : listeners) {
            listener.accept(client);
        }
    }
}
