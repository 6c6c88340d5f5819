// Stand-in for Forge: the loading context that Forge hands to the mod's constructor.
package net.minecraftforge.fml.javafmlmod;

public final class FMLJavaModLoadingContext {
}
