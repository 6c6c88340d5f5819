/*
 * Runs all Discord IPC work on one daemon thread so callers never block on the pipe. start queues
 * a connect, update queues a send that connects first if needed, and a failed write drops the
 * connection so the next update reconnects. close queues the disconnect and then shuts the
 * executor down. The connection field is read and written only by tasks on that single thread,
 * which keeps the check-then-connect steps from racing.
 */
package com.altania.richpresence.discord;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DiscordPresence implements Closeable {
    private final String applicationId;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AltaNia Discord RPC");
        // Daemon status keeps this thread from holding the JVM open on exit.
        thread.setDaemon(true);
        return thread;
    });

    private DiscordIpcConnection connection;

    public DiscordPresence(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isConfigured() {
        return applicationId != null && !applicationId.isBlank();
    }

    public void start() {
        if (!isConfigured()) {
            return;
        }
        executor.execute(this::connect);
    }

    public void update(DiscordActivity activity) {
        if (!isConfigured()) {
            return;
        }
        executor.execute(() -> {
            ensureConnected();
            // When Discord is unreachable the update is dropped, and the next update tries to
            // connect again.
            if (connection == null) {
                return;
            }
            try {
                connection.sendActivity(UUID.randomUUID().toString(), activity);
            } catch (IOException exception) {
                closeConnection();
            }
        });
    }

    private void ensureConnected() {
        if (connection == null) {
            connect();
        }
    }

    private void connect() {
        if (connection != null) {
            return;
        }
        try {
            connection = DiscordIpcConnection.connect(applicationId);
        } catch (IOException exception) {
            // Discord may not be running yet. The game should keep running normally.
        }
    }

    @Override
    public void close() {
        executor.execute(this::closeConnection);
        // Shutdown comes after the close task is queued so that task still runs; later execute
        // calls from start or update are rejected with RejectedExecutionException.
        executor.shutdown();
    }

    private void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
