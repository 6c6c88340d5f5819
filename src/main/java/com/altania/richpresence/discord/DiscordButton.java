/*
 * Label and link of one activity button, sent as a JSON object.
 */
package com.altania.richpresence.discord;

public record DiscordButton(String label, String url) {
}
