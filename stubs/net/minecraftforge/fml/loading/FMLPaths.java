// Stand-in for Forge: the game's paths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    // The game directory is the working directory, as a launcher sets it.
    public Path get() {
        return Path.of("config");
    }
}
