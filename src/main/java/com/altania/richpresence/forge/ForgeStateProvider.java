/*
 * Turns the current Minecraft client state into a GameSnapshot on each call. With no level loaded
 * it reports the menu, with a level but no current server it reports singleplayer, and otherwise
 * it reports multiplayer with the server name, address and player counts. Player identity is
 * resolved the same way in all three cases.
 */
package com.altania.richpresence.forge;

import com.altania.richpresence.common.GameSnapshot;
import com.altania.richpresence.common.PlayerIdentity;
import com.altania.richpresence.common.RichPresenceStateProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

final class ForgeStateProvider implements RichPresenceStateProvider {
    @Override
    public GameSnapshot snapshot() {
        Minecraft client = Minecraft.getInstance();
        String version = SharedConstants.getCurrentVersion().getName();
        PlayerIdentity player = playerIdentity(client);
        if (client.level == null) {
            return GameSnapshot.menu(version, player);
        }

        ServerData server = client.getCurrentServer();
        if (server == null) {
            return GameSnapshot.singleplayer(version, player);
        }

        PlayerCounts counts = playerCounts(client, server);
        return GameSnapshot.multiplayer(
                version,
                server.name,
                server.ip,
                counts.online(),
                counts.max(),
                player
        );
    }

    private PlayerIdentity playerIdentity(Minecraft client) {
        String username = client.getUser().getName();
        // The profile id can be null; the in-world player's UUID is then used, and an empty string
        // when neither exists.
        UUID uuid = client.getUser().getProfileId();
        if (uuid == null && client.player != null) {
            uuid = client.player.getUUID();
        }
        return new PlayerIdentity(username, uuid == null ? "" : uuid.toString());
    }

    /**
     * The online count comes from the live connection's player list when connected; max, and
     * online as a fallback, come from server.players read by reflection, and either may stay null.
     */
    private PlayerCounts playerCounts(Minecraft client, ServerData server) {
        Integer online = null;
        Integer max = null;

        if (client.getConnection() != null) {
            online = client.getConnection().getOnlinePlayers().size();
        }

        Object players = server.players;
        if (players != null) {
            max = readInt(players, "max", "comp_1279", "a");
            if (online == null) {
                online = readInt(players, "online", "comp_1280", "b");
            }
        }

        return new PlayerCounts(online, max);
    }

    /**
     * Tries each public no-argument method name in order and returns the first Integer result; a
     * missing method, a failed call or a non-Integer value moves on to the next name, and null is
     * returned when none match.
     */
    private Integer readInt(Object target, String... methodNames) {
        for (String methodName : methodNames) {
            try {
                Method method = target.getClass().getMethod(methodName);
                Object value = method.invoke(target);
                if (value instanceof Integer integer) {
                    return integer;
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    private record PlayerCounts(Integer online, Integer max) {
    }
}
