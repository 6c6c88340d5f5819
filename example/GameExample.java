// Plays the game's part for the mod, as Minecraft does under Fabric or Forge: the player that the launcher
// names, a client tick twenty times a second, and the player's moves read from standard input, one a line:
// "menu", "singleplayer" or "server NAME ADDRESS ONLINE MAX". The end of input ends the game.
// Usage: GameExample fabric|forge PLAYER_NAME PLAYER_UUID
package example;

import com.altania.richpresence.fabric.AltaNiaFabricClient;
import com.altania.richpresence.forge.AltaNiaForgeClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameExample {
    private static final class_310 FABRIC_GAME = class_310.method_1551();
    private static final Minecraft FORGE_GAME = Minecraft.getInstance();

    public static void main(String[] args) throws Exception {
        // Any first word but "fabric" runs the Forge entry. Both games get the same player, so
        // either entry reads one identity.
        boolean fabric = args[0].equals("fabric");
        FABRIC_GAME.session = new class_310.Session(args[1], UUID.fromString(args[2]));
        FORGE_GAME.user = new Minecraft.User(args[1], UUID.fromString(args[2]));

        Runnable tick;
        if (fabric) {
            new AltaNiaFabricClient().onInitializeClient();
            tick = () -> ClientTickEvents.END_CLIENT_TICK.fire(FABRIC_GAME);
        } else {
            // Forge starts a mod by constructing its class, so building the entry is its start.
            new AltaNiaForgeClient(new FMLJavaModLoadingContext());
            // One event object serves every tick.
            TickEvent.ClientTickEvent.Post event = new TickEvent.ClientTickEvent.Post();
            tick = () -> AltaNiaForgeClient.ClientEvents.onClientTick(event);
        }
        ScheduledExecutorService game = Executors.newSingleThreadScheduledExecutor();
        // A period of 50 ms gives twenty ticks a second, as the game runs them.
        game.scheduleAtFixedRate(() -> {
            // Ticks and moves share this lock, so a tick never sees a move half applied, such as a
            // new level with the old server still set.
            synchronized (GameExample.class) {
                tick.run();
            }
        }, 0, 50, TimeUnit.MILLISECONDS);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = input.readLine()) != null; ) {
                synchronized (GameExample.class) {
                    // A blank line splits to one empty word and plays as singleplayer. A server
                    // line short of four arguments throws and ends the game.
                    move(line.trim().split("\\s+"));
                }
            }
        } finally {
            // Ticks stop, waiting up to one second, before Fabric's stop event, so no tick runs
            // after it.
            game.shutdown();
            game.awaitTermination(1, TimeUnit.SECONDS);
            if (fabric) {
                ClientLifecycleEvents.CLIENT_STOPPING.fire(FABRIC_GAME);
            }
        }
    }

    private static void move(String[] words) {
        // "menu" clears the level. Any other word, unknown ones included, sets a placeholder
        // level.
        FABRIC_GAME.field_1687 = words[0].equals("menu") ? null : new Object();
        FORGE_GAME.level = FABRIC_GAME.field_1687;
        // Every move clears the server first, so leaving a server for singleplayer keeps none of
        // it.
        FABRIC_GAME.serverEntry = null;
        FABRIC_GAME.networkHandler = null;
        FORGE_GAME.currentServer = null;
        FORGE_GAME.connection = null;
        if (words[0].equals("server")) {
            int online = Integer.parseInt(words[3]);
            int max = Integer.parseInt(words[4]);
            // The listed players are ONLINE copies, so "server AltaNia mc.altania.net 12 100"
            // lists 12 of 100.
            List<String> listed = Collections.nCopies(online, "player");
            FABRIC_GAME.serverEntry = new class_642(words[1], words[2], new class_642.Players(max, online));
            FABRIC_GAME.networkHandler = new class_634(listed);
            FORGE_GAME.currentServer = new ServerData(words[1], words[2], new ServerData.Players(max, online));
            FORGE_GAME.connection = new Minecraft.Connection(listed);
        }
    }
}
