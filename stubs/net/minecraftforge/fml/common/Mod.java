// Stand-in for Forge: marks the mod's class, and a class whose static methods listen to the game's events.
package net.minecraftforge.fml.common;

import net.minecraftforge.api.distmarker.Dist;

public @interface Mod {
    String value();

    @interface EventBusSubscriber {
        String modid();

        Dist[] value();
    }
}
