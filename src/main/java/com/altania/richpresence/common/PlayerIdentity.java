/*
 * Player name and UUID pair, with nulls turned into empty strings so callers can test blankness
 * without null checks.
 */
package com.altania.richpresence.common;

public record PlayerIdentity(
        String name,
        String uuid
)
{
    public static final PlayerIdentity EMPTY = new PlayerIdentity("", "");

    public PlayerIdentity
    {
        // The compact constructor swaps null for "", so isBlank and the controller's uuid and name
        // calls cannot fail on null; EMPTY is blank.
        name = name == null ? "" : name;
        uuid = uuid == null ? "" : uuid;
    }

    public boolean isBlank()
    {
        return this.name.isBlank() && this.uuid.isBlank();
    }
}
