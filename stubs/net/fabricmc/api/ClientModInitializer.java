// Stand-in for Fabric Loader: the client entrypoint that the loader calls once the game starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
