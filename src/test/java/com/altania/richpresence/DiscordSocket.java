/*
 * Binds a DiscordIpcStandIn at the path that socketPath picks, then runs its serve loop on a
 * daemon thread that pushes each received frame into a queue as "opcode json" text, plus CLOSED
 * when a connection ends. The test thread reads that queue with timed polls. next, nextActivity,
 * assertClosed and assertNothingSent each take at most one entry, so assertions must follow the
 * order in which frames arrive. close closes the listener and deletes the socket file.
 */
package com.altania.richpresence;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import discord.DiscordIpcStandIn;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The Discord end of the IPC socket, where the mod looks first, read frame by frame.
 */
public final class DiscordSocket implements AutoCloseable
{
    /**
     * The unbounded queue hands lines from the serve thread to the test thread without further
     * locking.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final DiscordIpcStandIn listener;

    public DiscordSocket() throws IOException
    {
        this.listener = new DiscordIpcStandIn(DiscordIpcStandIn.socketPath());
        // Daemon, so a serve loop blocked in accept cannot keep the JVM alive after the tests end.
        Thread thread = new Thread(() -> this.listener.serve(this.lines::add));
        thread.setDaemon(true);
        thread.start();
    }

    public JsonObject next(int opcode) throws InterruptedException
    {
        // Waits up to five seconds; a null from a timeout fails the assertion below.
        String line = this.lines.poll(5, TimeUnit.SECONDS);
        assertNotNull(line, "nenhum frame chegou");
        // Compares the text up to and including the first space with the opcode. For "1 {...}"
        // that is "1 ". A CLOSED line gives "connection ", which fails, and the whole line is the
        // failure message.
        assertEquals(opcode + " ", line.substring(0, line.indexOf(' ') + 1), line);
        // Everything after the first space must parse as a JSON object.
        return JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject();
    }

    /** The activity of the next frame, which must be a SET_ACTIVITY; null when it clears the presence. */
    public JsonObject nextActivity() throws InterruptedException
    {
        JsonObject frame = this.next(1);
        assertEquals("SET_ACTIVITY", frame.get("cmd").getAsString());
        JsonElement activity = frame.getAsJsonObject("args").get("activity");
        return activity.isJsonNull() ? null : activity.getAsJsonObject();
    }

    public void assertClosed() throws InterruptedException
    {
        // Must equal CLOSED exactly, so a connection that ended with an IOException, reported as
        // "CLOSED: message", fails here.
        assertEquals(DiscordIpcStandIn.CLOSED, this.lines.poll(5, TimeUnit.SECONDS));
    }

    public void assertNothingSent() throws InterruptedException
    {
        // A half-second window with no frame counts as nothing sent.
        assertNull(this.lines.poll(500, TimeUnit.MILLISECONDS));
    }

    @Override
    public void close() throws IOException
    {
        this.listener.close();
    }
}
