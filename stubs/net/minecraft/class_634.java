// Stand-in for Minecraft (intermediary names): the client's network handler.
package net.minecraft;

import java.util.Collection;

public final class class_634 {
    private final Collection<?> listedPlayers;

    public class_634(Collection<?> listedPlayers) {
        this.listedPlayers = listedPlayers;
    }

    public Collection<?> method_2880() {
        return listedPlayers;
    }
}
