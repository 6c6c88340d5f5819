/*
 * Writes one yml into config under the working directory before each test. Each test then sets the
 * fields of a client singleton the way a loader's game would. It opens the Discord socket before
 * the entry starts, fires one tick as that loader would, and checks the handshake and activity
 * through assertServerShown. The Fabric test also fires CLIENT_STOPPING and expects the IPC
 * connection to close.
 */
package com.altania.richpresence;

import com.altania.richpresence.fabric.AltaNiaFabricClient;
import com.altania.richpresence.forge.AltaNiaForgeClient;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each loader's entry, driven as its loader drives it, in the game directory that Surefire runs in.
 */
class LoaderEntriesTest
{
    /**
     * The same UUID goes into the client's session and into the expected head URL.
     */
    private static final UUID STEVE = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");

    @BeforeEach
    void writeConfig() throws IOException
    {
        // The relative path resolves against the working directory, the same relative "config"
        // that FabricLoader.getConfigDir and FMLPaths.CONFIGDIR return. createDirectories does not
        // fail when the directory already exists.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "wisemcrichpresence.yml"), """
                applicationId: '42'
                targetServerAddress: mc.altania.net
                showServerName: true
                detailsMultiplayer: 'Em {server}'
                stateMultiplayer: '{players}'
                button1Label: Loja
                button1Url: loja.altania.net
                button2Label: ''
                """);
    }

    @Test
    void fabricEntryShowsTheServerAndClosesWhenTheGameStops() throws Exception
    {
        class_310 client = class_310.method_1551();
        client.session = new class_310.Session("Steve", STEVE);
        client.field_1687 = new Object();
        // Name, address, then Players(max 100, online 12).
        client.serverEntry = new class_642("AltaNia", "mc.altania.net", new class_642.Players(100, 12));
        // One listed player. assertServerShown expects "1 de 100", so the online count comes from
        // this list's size, not from the entry's 12.
        client.networkHandler = new class_634(List.of("Steve"));

        // The socket must be listening before the entry first connects; try-with-resources closes
        // it even when an assertion fails.
        try (DiscordSocket discord = new DiscordSocket())
        {
            new AltaNiaFabricClient().onInitializeClient();
            ClientTickEvents.END_CLIENT_TICK.fire(client);
            assertServerShown(discord);

            // Fired after the frames were read, so the next queued line must be the end of the
            // connection.
            ClientLifecycleEvents.CLIENT_STOPPING.fire(client);
            discord.assertClosed();
        }
    }

    @Test
    void forgeEntryShowsTheServer() throws Exception
    {
        // A process-wide singleton, so these field values stay in place for any later test in the
        // same JVM.
        Minecraft client = Minecraft.getInstance();
        client.user = new Minecraft.User("Steve", STEVE);
        client.level = new Object();
        client.currentServer = new ServerData("AltaNia", "mc.altania.net", new ServerData.Players(100, 12));
        client.connection = new Minecraft.Connection(List.of("Steve"));

        try (DiscordSocket discord = new DiscordSocket())
        {
            new AltaNiaForgeClient(new FMLJavaModLoadingContext());
            // Calls the static listener directly, as the event bus would on a client tick.
            AltaNiaForgeClient.ClientEvents.onClientTick(new TickEvent.ClientTickEvent.Post());
            assertServerShown(discord);
        }
    }

    private static void assertServerShown(DiscordSocket discord) throws InterruptedException
    {
        // The first frame is the opcode-0 handshake, which must carry applicationId '42' as
        // client_id.
        assertEquals("42", discord.next(0).get("client_id").getAsString());
        JsonObject activity = discord.nextActivity();
        assertEquals("Em AltaNia", activity.get("details").getAsString());
        assertEquals("1 de 100", activity.get("state").getAsString());
        // The head URL uses the dashed UUID and size 128.
        assertEquals("https://mc-heads.net/avatar/" + STEVE + "/128", activity.getAsJsonObject("assets").get("small_image").getAsString());
        // Compared as JSON text, so key order matters and the blank second button must be absent.
        assertEquals("[{\"label\":\"Loja\",\"url\":\"https://loja.altania.net\"}]", activity.get("buttons").toString());
    }
}
