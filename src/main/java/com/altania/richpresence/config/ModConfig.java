/*
 * Holds the presence settings as one shared, replaceable instance that starts with built-in
 * defaults. Readers call get() each time rather than keeping a reference, so a config installed
 * through the package-private set() is seen on the next read. The helpers turn the update interval
 * into milliseconds and normalize server addresses. Target matching and hasTargetServer both rely
 * on that address normalization.
 */
package com.altania.richpresence.config;

import java.util.Locale;

public final class ModConfig
{
    /**
     * Replaced as a whole by set(); the fields of a ModConfig are public and mutable.
     */
    private static ModConfig instance = new ModConfig();

    public boolean enabled;
    public String applicationId;
    public int updateIntervalSeconds;

    public boolean showServerName;

    public boolean showServerAddress;

    /**
     * Servidor alvo/personalizado do RPC.
     */
    public String targetServerAddress;

    /**
     * Quando true, so mostra presenca detalhada no servidor alvo.
     * Fora dele, o mod nao mostra nada pelo AltaNia Rich Presence.
     */
    public boolean hidePresenceOutsideTargetServer;

    /**
     * Quando true, usa playersOnline/playersMax como tamanho da party.
     */
    public boolean showPlayerCountAsPartySize;

    public String privateServerLabel;

    public String detailsMenu;
    public String stateMenu;

    public String detailsSingleplayer;
    public String stateSingleplayer;

    public String detailsMultiplayer;
    public String stateMultiplayer;
    public String detailsOtherMultiplayer;
    public String stateOtherMultiplayer;

    public String largeImageKey;
    public String largeImageText;

    public String smallImageKey;
    public String smallImageText;

    public boolean usePlayerHeadAsSmallImage;
    public String playerHeadUrlTemplate;
    public String playerHeadSmallImageText;

    public String button1Label;
    public String button1Url;
    public String button2Label;
    public String button2Url;

    /**
     * The text defaults use placeholders that RichPresenceController.replacePlaceholders and
     * replacePlayerPlaceholders fill in, such as {players_online} and {uuid}.
     */
    public ModConfig()
    {
        this.enabled = true;
        this.applicationId = "YOUR_DISCORD_APPLICATION_ID";
        this.updateIntervalSeconds = 15;

        this.showServerName = false;
        this.showServerAddress = false;
        this.targetServerAddress = "mc.hypixel.net";
        this.hidePresenceOutsideTargetServer = false;
        this.showPlayerCountAsPartySize = false;
        this.privateServerLabel = "server.example";

        this.detailsMenu = "No menu principal";
        this.stateMenu = "server.example";

        this.detailsSingleplayer = "Jogando singleplayer";
        this.stateSingleplayer = "server.example";

        this.detailsMultiplayer = "Survival com Geopolítica!";
        this.stateMultiplayer = "Online ({players_online} de {players_max})";
        this.detailsOtherMultiplayer = "Survival com Geopolítica!";
        this.stateOtherMultiplayer = "server.example";

        this.largeImageKey = "logowisemc";
        this.largeImageText = "server.example";

        this.smallImageKey = "";
        this.smallImageText = "";

        this.usePlayerHeadAsSmallImage = true;
        this.playerHeadUrlTemplate = "https://mc-heads.net/avatar/{uuid}/128";
        this.playerHeadSmallImageText = "{player_name}";

        this.button1Label = "Discord";
        this.button1Url = "discord.gg/example";
        this.button2Label = "Site";
        this.button2Url = "shop.server.example";
    }

    public static ModConfig get()
    {
        return instance;
    }

    /**
     * Package-private, so only code in this package can install a loaded config.
     */
    static void set(ModConfig loaded)
    {
        instance = loaded;
    }

    /**
     * The multiply is done in long, so large second counts do not overflow int; 15 gives 15000,
     * and 0 makes every tick due.
     */
    public long updateIntervalMillis()
    {
        return this.updateIntervalSeconds * 1000L;
    }

    public String normalizedTargetServerAddress()
    {
        return normalizeServerAddress(this.targetServerAddress);
    }

    /**
     * A null, blank or scheme-only target normalizes to blank and counts as no target, which turns
     * off target matching and hiding.
     */
    public boolean hasTargetServer()
    {
        return !this.normalizedTargetServerAddress().isBlank();
    }

    public static String normalizeServerAddress(String value)
    {
        if (value == null)
        {
            return "";
        }

        // Root locale keeps lower-casing the same whatever the system language is.
        String normalized = value.trim().toLowerCase(Locale.ROOT);

        int schemeIndex = normalized.indexOf("://");

        if (schemeIndex >= 0)
        {
            normalized = normalized.substring(schemeIndex + 3);
        }

        // Anything from the first slash on is dropped, before the port check, so a port followed
        // by a path is still found at the end.
        int pathIndex = normalized.indexOf('/');

        if (pathIndex >= 0)
        {
            normalized = normalized.substring(0, pathIndex);
        }

        // Only the default port 25565 is removed, so "host:25566" stays distinct from "host".
        if (normalized.endsWith(":25565"))
        {
            normalized = normalized.substring(0, normalized.length() - ":25565".length());
        }

        return normalized;
    }
}
