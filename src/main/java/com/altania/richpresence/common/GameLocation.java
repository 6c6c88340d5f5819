/*
 * Fixed set of game states that picks which presence text gets built.
 */
package com.altania.richpresence.common;

public enum GameLocation
{
    MENU,
    SINGLEPLAYER,
    MULTIPLAYER
}
