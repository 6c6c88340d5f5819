/*
 * Holds the values of one Discord activity, which DiscordIpcConnection serialises into a
 * SET_ACTIVITY frame.
 */
package com.altania.richpresence.discord;

import java.util.List;

public record DiscordActivity(
        String details,
        String state,
        long startedAtEpochSecond,
        String largeImageKey,
        String largeImageText,
        String smallImageKey,
        String smallImageText,
        Integer partyCurrentSize,
        Integer partyMaxSize,
        List<DiscordButton> buttons
) {
    public DiscordActivity {
        // Copying makes the list unmodifiable; a null list or a null element throws.
        buttons = List.copyOf(buttons);
    }
}
