// Stand-in for Forge: marks a method that listens to an event.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
