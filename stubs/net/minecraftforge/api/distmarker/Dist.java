// Stand-in for Forge: the side that code runs on.
package net.minecraftforge.api.distmarker;

public enum Dist {
    /**
     * Only CLIENT here; Forge also has DEDICATED_SERVER.
     */
    CLIENT
}
