/*
 * Builds Discord activities from game snapshots and sends them through DiscordPresence, with a
 * throttle and deduplication. Each due tick asks the state provider for a snapshot and resolves it
 * into an ActivityContext holding the text and a session key for the menu, singleplayer, another
 * server or the target server. It then fills in the images and buttons from the current ModConfig.
 * When the session key changes, the elapsed-time origin resets and the next activity is sent even
 * if it matches the last one. Settings are read through ModConfig.get() on each use, so a replaced
 * config takes effect on the next tick.
 */
package com.altania.richpresence.common;

import com.altania.richpresence.config.ModConfig;
import com.altania.richpresence.discord.DiscordActivity;
import com.altania.richpresence.discord.DiscordButton;
import com.altania.richpresence.discord.DiscordPresence;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RichPresenceController implements AutoCloseable
{
    private final DiscordPresence presence;
    private final RichPresenceStateProvider stateProvider;
    /**
     * Gets reset on the first built activity, because activeSessionKey starts empty and every
     * session key produced here is non-empty.
     */
    private long sessionStartedAt = Instant.now().getEpochSecond();
    private String activeSessionKey = "";
    /**
     * Starts at 0, so the first enabled tick always passes the throttle.
     */
    private long lastUpdateMillis;
    /**
     * May be null when the last context was hidden; Objects.equals in tick handles that.
     */
    private DiscordActivity lastActivity;
    private boolean sentFirstActivity;

    public RichPresenceController(String applicationId, RichPresenceStateProvider stateProvider)
    {
        this.presence = new DiscordPresence(applicationId);
        this.stateProvider = stateProvider;
    }

    /**
     * The enabled flag is checked only here at start; turning it on later does not call
     * presence.start() from this class.
     */
    public void start()
    {
        if (ModConfig.get().enabled)
        {
            this.presence.start();
        }
    }

    /**
     * Call this often; it is throttled to the configured interval, so with 15 seconds it builds at
     * most one activity per 15000 ms.
     */
    public void tick()
    {
        if (!ModConfig.get().enabled || !this.presence.isConfigured())
        {
            return;
        }

        long now = System.currentTimeMillis();

        if (now - this.lastUpdateMillis < ModConfig.get().updateIntervalMillis())
        {
            return;
        }

        // The timestamp is recorded before building, so a failing build waits a full interval
        // before retrying instead of retrying every tick.
        this.lastUpdateMillis = now;

        DiscordActivity activity;
        // Failures from the state provider or from game classes, including LinkageError, are
        // dropped so the tick never throws, and lastActivity is left unchanged.
        try
        {
            activity = this.buildActivity();
        }
        catch (RuntimeException | LinkageError exception)
        {
            return;
        }

        // Sends on the first activity of a session or on any change, comparing with
        // DiscordActivity's equals; a hidden context sends null.
        if (!this.sentFirstActivity || !Objects.equals(activity, this.lastActivity))
        {
            this.sentFirstActivity = true;
            this.lastActivity = activity;
            this.presence.update(activity);
        }
    }

    private DiscordActivity buildActivity()
    {
        GameSnapshot snapshot = this.stateProvider.snapshot();
        ActivityContext context = resolveActivityContext(snapshot);

        // The context is resolved again after a session change, because its {session_time} and
        // {session_seconds} were computed from the old start time and should read as zero.
        if (updateSession(context.sessionKey()))
        {
            context = resolveActivityContext(snapshot);
        }

        if (context.hidden())
        {
            return null;
        }

        PlayerIdentity player = snapshot.player();
        ModConfig cfg = ModConfig.get();

        return new DiscordActivity(
                context.details(),
                context.state(),
                this.sessionStartedAt,
                cfg.largeImageKey,
                cfg.largeImageText,
                this.resolveSmallImageKey(player),
                this.resolveSmallImageText(player),
                context.partyCurrentSize(),
                context.partyMaxSize(),
                context.showButtons() ? this.resolveButtons() : List.of()
        );
    }

    /**
     * The checks run in this order: menu, singleplayer, a non-target server when a target is set,
     * then the target server, or any server when no target is set. Only the last case uses the
     * snapshot's player counts and can fill the party size.
     */
    private ActivityContext resolveActivityContext(GameSnapshot snapshot)
    {
        ModConfig cfg = ModConfig.get();
        // Clamped at zero so a clock moving backwards cannot give negative durations.
        long sessionSeconds = Math.max(0L, Instant.now().getEpochSecond() - this.sessionStartedAt);

        if (snapshot.location() == GameLocation.MENU)
        {
            // Hidden contexts reuse the same session key as the visible ones, so toggling the hide
            // option does not restart the timer.
            if (this.shouldHideOutsideTargetServer())
            {
                return ActivityContext.hidden("menu");
            }

            ActivityPlaceholders placeholders = new ActivityPlaceholders(
                    snapshot.minecraftVersion(),
                    "",
                    null,
                    null,
                    sessionSeconds
            );

            return new ActivityContext(
                    this.replacePlaceholders(cfg.detailsMenu, placeholders),
                    this.replacePlaceholders(cfg.stateMenu, placeholders),
                    "menu",
                    false,
                    true,
                    null,
                    null
            );
        }

        if (snapshot.location() == GameLocation.SINGLEPLAYER)
        {
            if (this.shouldHideOutsideTargetServer())
            {
                return ActivityContext.hidden("singleplayer");
            }

            ActivityPlaceholders placeholders = new ActivityPlaceholders(
                    snapshot.minecraftVersion(),
                    "",
                    1,
                    1,
                    sessionSeconds
            );

            return new ActivityContext(
                    this.replacePlaceholders(cfg.detailsSingleplayer, placeholders),
                    this.replacePlaceholders(cfg.stateSingleplayer, placeholders),
                    "singleplayer",
                    false,
                    true,
                    null,
                    null
            );
        }

        // This is true when no target is configured, so the branch below is skipped and every
        // server uses the multiplayer texts.
        boolean targetServer = this.isTargetServer(snapshot.serverAddress());

        if (cfg.hasTargetServer() && !targetServer)
        {
            if (this.shouldHideOutsideTargetServer())
            {
                // The address is part of the key, so switching between two non-target servers
                // restarts the session time.
                return ActivityContext.hidden("other-server:" + snapshot.serverAddress());
            }

            ActivityPlaceholders placeholders = new ActivityPlaceholders(
                    snapshot.minecraftVersion(),
                    this.resolveServerLabel(snapshot),
                    null,
                    null,
                    sessionSeconds
            );

            return new ActivityContext(
                    this.replacePlaceholders(cfg.detailsOtherMultiplayer, placeholders),
                    this.replacePlaceholders(cfg.stateOtherMultiplayer, placeholders),
                    "other-server:" + snapshot.serverAddress(),
                    false,
                    true,
                    null,
                    null
            );
        }

        ActivityPlaceholders placeholders = new ActivityPlaceholders(
                snapshot.minecraftVersion(),
                this.resolveServerLabel(snapshot),
                snapshot.playersOnline(),
                snapshot.playersMax(),
                sessionSeconds
        );

        // For example, with 12 of 100 players the default state "Online ({players_online} de
        // {players_max})" becomes "Online (12 de 100)".
        return new ActivityContext(
                this.replacePlaceholders(cfg.detailsMultiplayer, placeholders),
                this.replacePlaceholders(cfg.stateMultiplayer, placeholders),
                "server:" + snapshot.serverAddress(),
                false,
                true,
                cfg.showPlayerCountAsPartySize ? snapshot.playersOnline() : null,
                cfg.showPlayerCountAsPartySize ? snapshot.playersMax() : null
        );
    }

    /**
     * Returns true only when the key changes, after resetting the start time and forcing the next
     * send.
     */
    private boolean updateSession(String sessionKey)
    {
        if (!Objects.equals(sessionKey, this.activeSessionKey))
        {
            this.activeSessionKey = sessionKey;
            this.sessionStartedAt = Instant.now().getEpochSecond();
            this.sentFirstActivity = false;

            return true;
        }

        return false;
    }

    /**
     * The address wins over the name when both are enabled and non-blank; otherwise
     * privateServerLabel is used.
     */
    private String resolveServerLabel(GameSnapshot snapshot)
    {
        ModConfig cfg = ModConfig.get();

        if (cfg.showServerAddress && snapshot.serverAddress() != null && !snapshot.serverAddress().isBlank())
        {
            return snapshot.serverAddress();
        }

        if (cfg.showServerName && snapshot.serverName() != null && !snapshot.serverName().isBlank())
        {
            return snapshot.serverName();
        }

        return cfg.privateServerLabel;
    }

    /**
     * Both sides go through normalizeServerAddress, so "MC.Example.org:25565" matches a target of
     * "mc.example.org".
     */
    private boolean isTargetServer(String serverAddress)
    {
        ModConfig cfg = ModConfig.get();

        if (!cfg.hasTargetServer())
        {
            return true;
        }

        return ModConfig.normalizeServerAddress(serverAddress).equals(cfg.normalizedTargetServerAddress());
    }

    private boolean shouldHideOutsideTargetServer()
    {
        ModConfig cfg = ModConfig.get();

        return cfg.hasTargetServer() && cfg.hidePresenceOutsideTargetServer;
    }

    /**
     * A null or blank server becomes privateServerLabel. Null player counts print as "?", so a
     * menu {players} reads "? de ?". {session_time} uses formatDuration, and {session_seconds} is
     * the raw count.
     */
    private String replacePlaceholders(String value, ActivityPlaceholders placeholders)
    {
        String onlineText = this.formatNullableNumber(placeholders.playersOnline());
        String maxText = this.formatNullableNumber(placeholders.playersMax());

        return value
                .replace("{version}", placeholders.version())
                .replace("{server}", placeholders.server() == null || placeholders.server().isBlank()
                        ? ModConfig.get().privateServerLabel
                        : placeholders.server())
                .replace("{players_online}", onlineText)
                .replace("{players_max}", maxText)
                .replace("{players}", onlineText + " de " + maxText)
                .replace("{session_time}", this.formatDuration(placeholders.sessionSeconds()))
                .replace("{session_seconds}", Long.toString(placeholders.sessionSeconds()));
    }

    /**
     * A list is built on each call, and only the entries that pass addButton are kept.
     */
    private List<DiscordButton> resolveButtons()
    {
        ModConfig cfg = ModConfig.get();
        List<DiscordButton> buttons = new ArrayList<>(2);

        addButton(buttons, cfg.button1Label, cfg.button1Url);
        addButton(buttons, cfg.button2Label, cfg.button2Url);

        return buttons;
    }

    private void addButton(List<DiscordButton> buttons, String label, String url)
    {
        // At most two buttons are kept; blank labels or URLs drop that button silently.
        if (buttons.size() >= 2 || label == null || url == null || label.isBlank() || url.isBlank())
        {
            return;
        }

        String normalizedUrl = this.normalizeButtonUrl(url);

        if (normalizedUrl != null)
        {
            buttons.add(new DiscordButton(label, normalizedUrl));
        }
    }

    private String resolveSmallImageKey(PlayerIdentity player)
    {
        ModConfig cfg = ModConfig.get();

        if (!cfg.usePlayerHeadAsSmallImage)
        {
            return cfg.smallImageKey;
        }

        // A blank identity falls back to the configured static image and text rather than a head
        // URL with empty fields.
        if (player == null || player.isBlank())
        {
            return cfg.smallImageKey;
        }

        return this.replacePlayerPlaceholders(cfg.playerHeadUrlTemplate, player);
    }

    private String resolveSmallImageText(PlayerIdentity player)
    {
        ModConfig cfg = ModConfig.get();

        if (!cfg.usePlayerHeadAsSmallImage)
        {
            return cfg.smallImageText;
        }

        if (player == null || player.isBlank())
        {
            return cfg.smallImageText;
        }

        return this.replacePlayerPlaceholders(cfg.playerHeadSmallImageText, player);
    }

    /**
     * Each field falls back to the other when blank. For name "Steve" with a blank uuid, {uuid},
     * {uuid_no_dashes} and {player_name} all become "Steve".
     */
    private String replacePlayerPlaceholders(String value, PlayerIdentity player)
    {
        String fallback = player.uuid().isBlank() ? player.name() : player.uuid();
        String uuid = player.uuid().isBlank() ? fallback : player.uuid();
        String uuidNoDashes = uuid.replace("-", "");
        String playerName = player.name().isBlank() ? fallback : player.name();

        return value
                .replace("{uuid}", uuid)
                .replace("{uuid_no_dashes}", uuidNoDashes)
                .replace("{player_name}", playerName);
    }

    private String normalizeButtonUrl(String url)
    {
        String normalizedUrl = url.trim();

        if (normalizedUrl.startsWith("https://") || normalizedUrl.startsWith("http://"))
        {
            return normalizedUrl;
        }

        if (normalizedUrl.contains(".") && !normalizedUrl.contains(" "))
        {
            return "https://" + normalizedUrl;
        }

        return null;
    }

    private String formatNullableNumber(Integer value)
    {
        return value == null ? "?" : Integer.toString(value);
    }

    /**
     * Hours appear only when non-zero: 3725 seconds gives "1:02:05", and 125 seconds gives "2:05".
     */
    private String formatDuration(long totalSeconds)
    {
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (hours > 0L)
        {
            return "%d:%02d:%02d".formatted(hours, minutes, seconds);
        }

        return "%d:%02d".formatted(minutes, seconds);
    }

    @Override
    public void close()
    {
        this.presence.close();
    }

    /**
     * Carries the resolved text, session key, visibility and optional party sizes between
     * resolveActivityContext and buildActivity; hidden contexts never show buttons.
     */
    private record ActivityContext(String details, String state, String sessionKey, boolean hidden, boolean showButtons, Integer partyCurrentSize, Integer partyMaxSize)
    {
        private static ActivityContext hidden(String sessionKey)
        {
            return new ActivityContext("", "", sessionKey, true, false, null, null);
        }
    }

    private record ActivityPlaceholders(String version, String server, Integer playersOnline, Integer playersMax, long sessionSeconds)
    {
    }
}
