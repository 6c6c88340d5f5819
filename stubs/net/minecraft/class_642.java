// Stand-in for Minecraft (intermediary names): a server entry.
package net.minecraft;

public final class class_642 {
    public String field_3752;
    public String field_3761;
    public Players field_41861;

    public class_642(String name, String address, Players players) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.field_41861 = players;
    }

    /** The player counts: comp_1279 is the maximum, comp_1280 the number online. */
    public record Players(int comp_1279, int comp_1280) {
    }
}
