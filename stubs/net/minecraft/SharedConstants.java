// Stand-in for Minecraft (Mojang's names): the game's version.
package net.minecraft;

public final class SharedConstants {
    private static final Version CURRENT = new Version("1.21.1");

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    public record Version(String getName) {
    }
}
