/*
 * Immutable view of what the game is doing at one moment, built by the state provider and read by
 * the controller. The three factories set the location and fill in what does not apply to it. Menu
 * snapshots carry null player counts. Singleplayer snapshots fix the counts at 1 of 1. Both leave
 * the server name and address as empty strings, so only multiplayer snapshots hold server data.
 */
package com.altania.richpresence.common;

public record GameSnapshot(
        GameLocation location,
        String minecraftVersion,
        String serverName,
        String serverAddress,
        Integer playersOnline,
        Integer playersMax,
        PlayerIdentity player
)
{
    public static GameSnapshot menu(String minecraftVersion, PlayerIdentity player)
    {
        return new GameSnapshot(GameLocation.MENU, minecraftVersion, "", "", null, null, player);
    }

    public static GameSnapshot singleplayer(String minecraftVersion, PlayerIdentity player)
    {
        return new GameSnapshot(GameLocation.SINGLEPLAYER, minecraftVersion, "", "", 1, 1, player);
    }

    public static GameSnapshot multiplayer(
            String minecraftVersion,
            String serverName,
            String serverAddress,
            Integer playersOnline,
            Integer playersMax,
            PlayerIdentity player
    )
    {
        return new GameSnapshot(GameLocation.MULTIPLAYER, minecraftVersion, serverName, serverAddress, playersOnline, playersMax, player);
    }
}
