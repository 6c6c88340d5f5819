// Stand-in for Fabric API: fired at the end of each client tick, twenty times a second.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();
}
