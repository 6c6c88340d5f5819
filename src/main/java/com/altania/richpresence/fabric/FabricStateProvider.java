/*
 * Builds a fresh GameSnapshot from live client state on each snapshot() call, with nothing cached
 * between calls. The version and player identity are gathered first. A null field_1687 yields a
 * menu snapshot. Otherwise a null server entry yields singleplayer, and any other case yields
 * multiplayer with the entry's field_3752, field_3761 and player counts.
 */
package com.altania.richpresence.fabric;

import com.altania.richpresence.common.GameSnapshot;
import com.altania.richpresence.common.PlayerIdentity;
import com.altania.richpresence.common.RichPresenceStateProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;

final class FabricStateProvider implements RichPresenceStateProvider {
    private final class_310 client;

    FabricStateProvider(class_310 client) {
        this.client = client;
    }

    @Override
    public GameSnapshot snapshot() {
        String version = this.minecraftVersion();
        PlayerIdentity player = this.playerIdentity();
        if (this.client.field_1687 == null) {
            return GameSnapshot.menu(version, player);
        }
        class_642 server = this.client.method_1558();
        if (server == null) {
            return GameSnapshot.singleplayer(version, player);
        }
        // Either count may be null when neither source could supply it, and is passed through to
        // GameSnapshot.multiplayer as is.
        PlayerCounts counts = this.playerCounts(server);
        return GameSnapshot.multiplayer(version, server.field_3752, server.field_3761, counts.online(), counts.max(), player);
    }

    private String minecraftVersion() {
        ModContainer container = FabricLoader.getInstance().getModContainer("minecraft").orElse(null);
        // Falls back to the fixed "1.21.x" label when no mod container with id "minecraft" is
        // found.
        return container == null ? "1.21.x" : container.getMetadata().getVersion().getFriendlyString();
    }

    private PlayerIdentity playerIdentity() {
        String username = this.client.method_1548().method_1676();
        UUID uuid = this.client.method_1548().method_44717();
        // Falls back to field_1724's id when method_44717 gives null; if both are unavailable the
        // identity carries an empty UUID string.
        if (uuid == null && this.client.field_1724 != null) {
            uuid = this.client.field_1724.method_5667();
        }
        return new PlayerIdentity(username, uuid == null ? "" : uuid.toString());
    }

    private PlayerCounts playerCounts(class_642 server) {
        Integer online = null;
        Integer max = null;
        class_634 networkHandler = this.client.method_1562();
        if (networkHandler != null) {
            // Takes the online count from the size of the network handler's method_2880
            // collection, which is preferred over the reflective value.
            online = networkHandler.method_2880().size();
        }
        Object players = server.field_41861;
        if (players != null) {
            max = this.readInt(players, "comp_1279", "max", "a");
            // The reflective online count is read only when there was no network handler.
            if (online == null) {
                online = this.readInt(players, "comp_1280", "online", "b");
            }
        }
        return new PlayerCounts(online, max);
    }

    // Tries each accessor name in turn, since the name depends on the runtime mappings.
    private Integer readInt(Object target, String... methodNames) {
        // The first public no-argument method returning an Integer wins. Non-Integer results and
        // reflection failures move on to the next name, and null comes back when every name fails.
        for (String methodName : methodNames) {
            try {
                Method method = target.getClass().getMethod(methodName);
                Object value = method.invoke(target);
                if (value instanceof Integer integer) {
                    return integer;
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        return null;
    }

    /**
     * Null components mean the count is unknown.
     */
    private record PlayerCounts(Integer online, Integer max) {
    }
}
