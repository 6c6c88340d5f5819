/*
 * Source of the game snapshot that the controller polls on each due tick.
 */
package com.altania.richpresence.common;

public interface RichPresenceStateProvider
{
    GameSnapshot snapshot();
}
