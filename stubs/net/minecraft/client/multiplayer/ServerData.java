// Stand-in for Minecraft (Mojang's names): a server entry.
package net.minecraft.client.multiplayer;

public final class ServerData {
    public String name;
    public String ip;
    public Players players;

    public ServerData(String name, String ip, Players players) {
        this.name = name;
        this.ip = ip;
        this.players = players;
    }

    public record Players(int max, int online) {
    }
}
