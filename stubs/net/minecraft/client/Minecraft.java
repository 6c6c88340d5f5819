// Stand-in for Minecraft (Mojang's names): the client, whose state the host sets.
package net.minecraft.client;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.client.multiplayer.ServerData;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The world: null in the main menu. */
    public Object level;
    /** The player: may be null. */
    public Player player;
    /** The server entry: null in singleplayer. */
    public ServerData currentServer;
    public User user;
    /** The connection to a server: may be null. */
    public Connection connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public User getUser() {
        return user;
    }

    public Connection getConnection() {
        return connection;
    }

    public record User(String getName, UUID getProfileId) {
    }

    public record Player(UUID getUUID) {
    }

    public record Connection(Collection<?> getOnlinePlayers) {
    }
}
