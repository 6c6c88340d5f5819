/*
 * Loads the YAML config from the Fabric config directory, then builds, starts and wires a
 * RichPresenceController to the client lifecycle. The controller is ticked at the end of every
 * client tick and closed when the client stops. Loading must come first, because ModConfig.get()
 * supplies the application id.
 */
package com.altania.richpresence.fabric;

import com.altania.richpresence.common.RichPresenceController;
import com.altania.richpresence.config.ModConfig;
import com.altania.richpresence.config.YamlConfigLoader;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class AltaNiaFabricClient implements ClientModInitializer {
    /**
     * Assigned once during initialization; both registered lambdas read this field when they fire,
     * so it must be set before registration.
     */
    private RichPresenceController controller;

    @Override
    public void onInitializeClient() {
        YamlConfigLoader.load(FabricLoader.getInstance().getConfigDir());
        class_310 client = class_310.method_1551();
        this.controller = new RichPresenceController(ModConfig.get().applicationId, new FabricStateProvider(client));
        this.controller.start();
        ClientTickEvents.END_CLIENT_TICK.register(ignored -> this.controller.tick());
        ClientLifecycleEvents.CLIENT_STOPPING.register(ignored -> this.controller.close());
    }
}
