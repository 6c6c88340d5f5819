/*
 * Drives RichPresenceController the way the loader entries do. configure writes a yml into a temp
 * directory and loads it into ModConfig. The controller gets ModConfig's applicationId and a
 * supplier that reads the snapshot field, so a test changes the game's state by reassigning that
 * field and calling tick. show does both and returns the next activity. start writes the config,
 * opens the socket, then starts the controller, and consumes the handshake only when the config is
 * enabled. Frames are read in order, so every sent frame must be consumed before the next check.
 */
package com.altania.richpresence.common;

import com.altania.richpresence.DiscordSocket;
import com.altania.richpresence.config.ModConfig;
import com.altania.richpresence.config.YamlConfigLoader;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The presence rules, through the controller as the entries join it: config from a yml, the game's state
 * from a provider, frames from the Discord socket.
 */
class RichPresenceControllerTest
{
    private static final PlayerIdentity STEVE = new PlayerIdentity("Steve", "8667ba71-b85a-4004-af54-457a9734eed7");

    @TempDir
    Path configDir;

    /**
     * The supplier reads this field on every tick, so reassigning it is enough to change what the
     * controller sees.
     */
    private GameSnapshot snapshot = GameSnapshot.menu("1.21.1", STEVE);
    private RichPresenceController controller;

    @AfterEach
    void closeController()
    {
        // Null when a test failed before constructing the controller.
        if (this.controller != null)
        {
            this.controller.close();
        }
    }

    @Test
    void targetServerIsMatchedByNormalizedAddressAndLeavingItInHiddenModeClearsThePresence() throws Exception
    {
        try (DiscordSocket discord = this.start("""
                targetServerAddress: mc.altania.net
                showPlayerCountAsPartySize: true
                detailsMultiplayer: Alvo
                detailsOtherMultiplayer: Outro
                stateOtherMultiplayer: 'Em {server}'
                """))
        {
            // Upper case, a scheme with a path, and an explicit :25565 must all match the target,
            // each giving the target's "Alvo".
            for (String address : List.of("MC.AltaNia.NET", "https://mc.altania.net/loja", "mc.altania.net:25565"))
            {
                assertEquals("Alvo", this.show(discord, server(address, 12)).get("details").getAsString(), address);
            }
            JsonObject other = this.show(discord, server("outro.net", 12));
            assertEquals("Outro", other.get("details").getAsString());
            // With neither showServerName nor showServerAddress set, {server} is expected to
            // render as "server.example" rather than the name or the address.
            assertEquals("Em server.example", other.get("state").getAsString());
            // No party off the target server, even with showPlayerCountAsPartySize on.
            assertFalse(other.has("party"));

            // The new config has no detailsMultiplayer, so the target gets the default text. In
            // hide mode the menu then sends a null activity, which clears the presence.
            this.configure("targetServerAddress: mc.altania.net\nhidePresenceOutsideTargetServer: true\n");
            assertEquals("Survival com Geopolítica!", this.show(discord, server("mc.altania.net", 12)).get("details").getAsString());
            assertNull(this.show(discord, GameSnapshot.menu("1.21.1", STEVE)));
        }
    }

    @Test
    void placeholdersFillServerLabelAndPlayerCounts() throws Exception
    {
        String texts = "detailsMultiplayer: '{version} em {server}'\nstateMultiplayer: '{players_online}/{players_max} ({players})'\n";
        try (DiscordSocket discord = this.start(texts + "showServerAddress: true\nshowServerName: true\n"))
        {
            JsonObject activity = this.show(discord, server("mc.altania.net", 12));
            assertEquals("1.21.1 em mc.altania.net", activity.get("details").getAsString());
            // {players} renders as "12 de 100", while {players_online} and {players_max} give the
            // numbers alone.
            assertEquals("12/100 (12 de 100)", activity.get("state").getAsString());
            assertFalse(activity.has("party"));

            this.configure(texts + "showServerName: true\nshowPlayerCountAsPartySize: true\n");
            activity = this.show(discord, server("mc.altania.net", 12));
            assertEquals("1.21.1 em AltaNia", activity.get("details").getAsString());
            // The party size is [online, max].
            assertEquals("[12,100]", activity.getAsJsonObject("party").get("size").toString());

            this.configure(texts + "privateServerLabel: Privado\n");
            // A null online count renders as "?", and with no show flag the label is
            // privateServerLabel.
            activity = this.show(discord, server("mc.altania.net", null));
            assertEquals("1.21.1 em Privado", activity.get("details").getAsString());
            assertEquals("?/100 (? de 100)", activity.get("state").getAsString());
        }
    }

    @Test
    void smallImageIsThePlayersHeadOrTheConfiguredImage() throws Exception
    {
        String head = "playerHeadUrlTemplate: 'https://heads/{uuid}/{uuid_no_dashes}/{player_name}'\nsmallImageKey: icone\nsmallImageText: Texto\n";
        try (DiscordSocket discord = this.start(head))
        {
            JsonObject assets = this.show(discord, GameSnapshot.singleplayer("1.21.1", STEVE)).getAsJsonObject("assets");
            assertEquals("https://heads/8667ba71-b85a-4004-af54-457a9734eed7/8667ba71b85a4004af54457a9734eed7/Steve", assets.get("small_image").getAsString());
            // small_text is the player's name even though smallImageText is set.
            assertEquals("Steve", assets.get("small_text").getAsString());

            // With an empty UUID, both UUID placeholders fall back to the name.
            assets = this.show(discord, GameSnapshot.singleplayer("1.21.1", new PlayerIdentity("Alex", ""))).getAsJsonObject("assets");
            assertEquals("https://heads/Alex/Alex/Alex", assets.get("small_image").getAsString());

            // With no identity at all, the configured key and text are used.
            assets = this.show(discord, GameSnapshot.singleplayer("1.21.1", PlayerIdentity.EMPTY)).getAsJsonObject("assets");
            assertEquals("icone", assets.get("small_image").getAsString());
            assertEquals("Texto", assets.get("small_text").getAsString());

            // The yml now holds smallImageKey twice, and the later "logo" is expected to win.
            this.configure(head + "usePlayerHeadAsSmallImage: false\nsmallImageKey: logo\n");
            assets = this.show(discord, GameSnapshot.singleplayer("1.21.1", STEVE)).getAsJsonObject("assets");
            assertEquals("logo", assets.get("small_image").getAsString());
        }
    }

    @Test
    void buttonsWithABlankLabelOrABadUrlAreLeftOut() throws Exception
    {
        try (DiscordSocket discord = this.start("button1Label: Discord\nbutton1Url: discord.gg/x\nbutton2Label: Site\nbutton2Url: http://altania.net\n"))
        {
            assertEquals("[{\"label\":\"Discord\",\"url\":\"https://discord.gg/x\"},{\"label\":\"Site\",\"url\":\"http://altania.net\"}]",
                    this.show(discord, this.snapshot).get("buttons").toString());

            // A blank label, a URL with a space, and a bare word; each is appended after the base
            // lines, so it replaces button1's label or URL.
            List<String> badButtons = List.of("button1Label: ' '\n", "button1Url: 'discord.gg/a b'\n", "button1Url: discord\n");
            for (int i = 0; i < badButtons.size(); i++)
            {
                this.configure("button1Label: Discord\nbutton1Url: discord.gg/x\nbutton2Label: Site\nbutton2Url: altania.net\n" + badButtons.get(i));
                // Another server each time, so that each case sends an activity of its own.
                assertEquals("[{\"label\":\"Site\",\"url\":\"https://altania.net\"}]",
                        this.show(discord, server("server" + i + ".net", 1)).get("buttons").toString(), badButtons.get(i));
            }
        }
    }

    @Test
    void sendsOnlyWhenEnabledChangedAndDue() throws Exception
    {
        // Disabled: start skips the handshake and a tick sends nothing.
        try (DiscordSocket discord = this.start("enabled: false\n"))
        {
            this.controller.tick();
            discord.assertNothingSent();

            this.configure("updateIntervalSeconds: 60\n");
            // Enabled with a 60 s interval: the first tick connects and sends, but the change to
            // singleplayer right after is not yet due.
            this.controller.tick();
            discord.next(0);
            discord.nextActivity();
            this.snapshot = GameSnapshot.singleplayer("1.21.1", STEVE);
            this.controller.tick();
            discord.assertNothingSent();

            this.configure("");
            // configure("") restores the base interval of 0, so the change goes out at once; a
            // second tick with the same snapshot sends nothing.
            assertEquals("Jogando singleplayer", this.show(discord, this.snapshot).get("details").getAsString());
            this.controller.tick();
            discord.assertNothingSent();
        }
    }

    @Test
    void withoutDiscordTheGameGoesOnAndTheNextChangeArrivesOnceItIsThere() throws Exception
    {
        // Config is loaded, but no socket is listening yet, so the first tick's send must fail
        // without reaching the test.
        this.configure("");
        this.controller = new RichPresenceController(ModConfig.get().applicationId, () -> this.snapshot);
        this.controller.start();
        this.controller.tick();
        // The presence sends on its own thread: let it try, and fail, before Discord is there.
        Thread.sleep(500);

        try (DiscordSocket discord = new DiscordSocket())
        {
            this.snapshot = GameSnapshot.singleplayer("1.21.1", STEVE);
            // A changed snapshot after the socket appears must bring a fresh handshake and then
            // the activity.
            this.controller.tick();
            assertEquals("42", discord.next(0).get("client_id").getAsString());
            assertEquals("Jogando singleplayer", discord.nextActivity().get("details").getAsString());
        }
    }

    private DiscordSocket start(String yaml) throws IOException, InterruptedException
    {
        this.configure(yaml);
        DiscordSocket discord = new DiscordSocket();
        this.controller = new RichPresenceController(ModConfig.get().applicationId, () -> this.snapshot);
        this.controller.start();
        // A disabled config sends no handshake, so waiting for one would time out.
        if (ModConfig.get().enabled)
        {
            discord.next(0);
        }
        return discord;
    }

    private void configure(String yaml) throws IOException
    {
        // The base lines come first, so the test's yml, appended after them, overrides them.
        // Interval 0 makes every change due, and the empty target means no server is the target
        // unless a test names one.
        Files.writeString(this.configDir.resolve("wisemcrichpresence.yml"), "applicationId: '42'\nupdateIntervalSeconds: 0\ntargetServerAddress: ''\n" + yaml);
        YamlConfigLoader.load(this.configDir);
    }

    private JsonObject show(DiscordSocket discord, GameSnapshot snapshot) throws InterruptedException
    {
        this.snapshot = snapshot;
        this.controller.tick();
        return discord.nextActivity();
    }

    private static GameSnapshot server(String address, Integer online)
    {
        // Arguments are version, name, address, online, max and identity; a null online means the
        // count is unknown.
        return GameSnapshot.multiplayer("1.21.1", "AltaNia", address, online, 100, STEVE);
    }
}
