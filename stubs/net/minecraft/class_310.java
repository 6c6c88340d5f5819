// Stand-in for Minecraft (intermediary names): the client, whose state the host sets.
package net.minecraft;

import java.util.UUID;

public final class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** The world: null in the main menu. */
    public Object field_1687;
    /** The player: may be null. */
    public Player field_1724;
    /** The server entry: null in singleplayer. */
    public class_642 serverEntry;
    public Session session;
    /** The network handler: may be null. */
    public class_634 networkHandler;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public Session method_1548() {
        return session;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public record Session(String method_1676, UUID method_44717) {
    }

    public record Player(UUID method_5667) {
    }
}
