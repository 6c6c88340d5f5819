// Stand-in for Forge: the events of the game's ticks.
package net.minecraftforge.event;

public class TickEvent {
    public static class ClientTickEvent extends TickEvent {
        /** Fired at the end of each client tick, twenty times a second. */
        public static class Post extends ClientTickEvent {
        }
    }
}
