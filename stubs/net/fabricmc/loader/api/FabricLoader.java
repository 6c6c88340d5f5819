// Stand-in for Fabric Loader: the config directory and the mods that it loaded (here, the game itself).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final ModContainer MINECRAFT = new ModContainer("1.21.1");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    // The game directory is the working directory, as a launcher sets it.
    public Path getConfigDir() {
        return Path.of("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return "minecraft".equals(id) ? Optional.of(MINECRAFT) : Optional.empty();
    }
}
