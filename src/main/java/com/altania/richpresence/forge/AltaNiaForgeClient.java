/*
 * Forge entry point: the static initializer loads the YAML config from Forge's config directory
 * and builds one shared controller, the mod constructor starts it, and each client tick calls its
 * tick method.
 */
package com.altania.richpresence.forge;

import com.altania.richpresence.common.RichPresenceController;
import com.altania.richpresence.config.ModConfig;
import com.altania.richpresence.config.YamlConfigLoader;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(AltaNiaForgeClient.MOD_ID)
public final class AltaNiaForgeClient {
    public static final String MOD_ID = "wisemcrichpresence";
    private static final RichPresenceController CONTROLLER;

    static {
        // Loading must come before ModConfig.get() on the next line so the application id comes
        // from the config file.
        YamlConfigLoader.load(FMLPaths.CONFIGDIR.get());
        CONTROLLER = new RichPresenceController(ModConfig.get().applicationId, new ForgeStateProvider());
    }

    public AltaNiaForgeClient(FMLJavaModLoadingContext context) {
        CONTROLLER.start();
    }

    /**
     * Registered for the client dist only, so the tick handler is not subscribed on a dedicated
     * server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT)
    public static final class ClientEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
            CONTROLLER.tick();
        }
    }
}
