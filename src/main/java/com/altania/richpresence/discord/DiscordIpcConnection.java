/*
 * Opens a local Discord IPC endpoint, sends a handshake carrying the application id, then writes
 * activity frames to it. connect walks the candidate transports that findTransportFactories builds
 * for the detected platform and keeps the first one whose handshake write succeeds. sendActivity
 * builds the JSON through toJson, and send wraps every payload in an 8-byte little-endian header
 * before handing it to the transport. Transports only write; no reply is ever read, so a
 * successful connect means only that the handshake bytes were written. Only send, and through it
 * connect and sendActivity, writes to the transport; close releases it.
 */
package com.altania.richpresence.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class DiscordIpcConnection implements Closeable {
    private static final int OP_HANDSHAKE = 0;
    private static final int OP_FRAME = 1;

    private final IpcTransport transport;

    private DiscordIpcConnection(IpcTransport transport) {
        this.transport = transport;
    }

    /**
     * Each candidate is tried in order and a failed one does not stop the loop; only after every
     * candidate fails is the last IOException rethrown.
     */
    static DiscordIpcConnection connect(String applicationId) throws IOException {
        IOException lastException = null;
        for (IpcTransportFactory factory : findTransportFactories()) {
            IpcTransport transport = null;
            try {
                transport = factory.open();
                DiscordIpcConnection connection = new DiscordIpcConnection(transport);
                JsonObject handshake = new JsonObject();
                handshake.addProperty("v", 1);
                handshake.addProperty("client_id", applicationId);
                connection.send(OP_HANDSHAKE, handshake.toString());
                return connection;
            } catch (IOException exception) {
                lastException = exception;
                // transport is still null when open itself threw; otherwise the opened handle is
                // closed before the next candidate is tried.
                if (transport != null) {
                    transport.close();
                }
            }
        }
        if (lastException != null) {
            throw lastException;
        }
        // Reached only when the candidate list is empty, for example on Unix when no discord-ipc-N
        // file exists in any searched directory.
        throw new IOException("Discord IPC pipe was not found.");
    }

    /**
     * A null activity is sent as a JSON null in args.activity; pid is the id of this JVM process.
     */
    void sendActivity(String nonce, DiscordActivity activity) throws IOException {
        JsonObject payload = new JsonObject();
        payload.addProperty("cmd", "SET_ACTIVITY");
        payload.addProperty("nonce", nonce);

        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", activity == null ? JsonNull.INSTANCE : toJson(activity));
        payload.add("args", args);

        send(OP_FRAME, payload.toString());
    }

    /**
     * Timestamps and type 0 are always written; assets appear only for non-blank fields, party
     * only when both sizes are set, and buttons only when the list is non-empty. With sizes 3 and
     * 20 the party becomes {"id":"altania-server","size":[3,20]}.
     */
    private JsonObject toJson(DiscordActivity activity) {
        JsonObject json = new JsonObject();
        json.addProperty("type", 0);
        json.addProperty("details", activity.details());
        json.addProperty("state", activity.state());

        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", activity.startedAtEpochSecond());
        json.add("timestamps", timestamps);

        JsonObject assets = new JsonObject();
        addIfNotBlank(assets, "large_image", activity.largeImageKey());
        addIfNotBlank(assets, "large_text", activity.largeImageText());
        addIfNotBlank(assets, "small_image", activity.smallImageKey());
        addIfNotBlank(assets, "small_text", activity.smallImageText());
        if (!assets.isEmpty()) {
            json.add("assets", assets);
        }

        if (activity.partyCurrentSize() != null && activity.partyMaxSize() != null) {
            JsonObject party = new JsonObject();
            party.addProperty("id", "altania-server");

            JsonArray size = new JsonArray();
            size.add(activity.partyCurrentSize());
            size.add(activity.partyMaxSize());
            party.add("size", size);

            json.add("party", party);
        }

        JsonArray buttons = new JsonArray();
        for (DiscordButton button : activity.buttons()) {
            JsonObject buttonJson = new JsonObject();
            buttonJson.addProperty("label", button.label());
            buttonJson.addProperty("url", button.url());
            buttons.add(buttonJson);
        }
        if (!buttons.isEmpty()) {
            json.add("buttons", buttons);
        }

        return json;
    }

    /**
     * Null and whitespace-only values are both left out, so the key is absent rather than empty.
     */
    private static void addIfNotBlank(JsonObject json, String key, String value) {
        if (value != null && !value.isBlank()) {
            json.addProperty(key, value);
        }
    }

    /**
     * The length field counts UTF-8 bytes, not characters. A 20-byte payload with opcode 1 yields
     * a 28-byte buffer: int 1, int 20, then the 20 bytes, both ints little-endian.
     */
    private void send(int opCode, String payload) throws IOException {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer
                .allocate(8 + bytes.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opCode);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
        transport.write(buffer.array());
    }

    @Override
    public void close() {
        transport.close();
    }

    /**
     * close is narrowed to throw no checked exception, so callers such as connect can close inside
     * a catch block without further handling.
     */
    private interface IpcTransport extends Closeable {
        void write(byte[] bytes) throws IOException;

        @Override
        void close();
    }

    private interface IpcTransportFactory {
        IpcTransport open() throws IOException;
    }

    /**
     * The platform is picked once per connect call from os.name.
     */
    private static List<IpcTransportFactory> findTransportFactories() {
        if (isWindows()) {
            return findWindowsTransportFactories();
        }
        return findUnixTransportFactories();
    }

    /**
     * Builds 20 candidates, pipes 0 to 9 each under two path prefixes, without checking that they
     * exist; a missing pipe fails when opened and connect moves on to the next.
     */
    private static List<IpcTransportFactory> findWindowsTransportFactories() {
        List<IpcTransportFactory> transports = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String suffix = "discord-ipc-" + i;
            addWindowsTransportFactory(transports, "\\\\.\\pipe\\" + suffix);
            addWindowsTransportFactory(transports, "\\\\?\\pipe\\" + suffix);
        }
        return transports;
    }

    private static void addWindowsTransportFactory(List<IpcTransportFactory> transports, String path) {
        transports.add(() -> new RandomAccessFileTransport(new RandomAccessFile(path, "rw")));
    }

    /**
     * Unlike Windows, only socket paths that already exist are added, ordered by directory first
     * and then by number 0 to 9.
     */
    private static List<IpcTransportFactory> findUnixTransportFactories() {
        List<IpcTransportFactory> transports = new ArrayList<>();
        for (Path directory : unixIpcDirectories()) {
            for (int i = 0; i < 10; i++) {
                Path path = directory.resolve("discord-ipc-" + i);
                if (Files.exists(path)) {
                    addUnixTransportFactory(transports, path);
                }
            }
        }
        return transports;
    }

    private static void addUnixTransportFactory(List<IpcTransportFactory> transports, Path path) {
        transports.add(() -> {
            // The factory opens and connects the channel only when connect invokes it, not while
            // the list is built.
            SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            channel.connect(UnixDomainSocketAddress.of(path));
            return new SocketChannelTransport(channel);
        });
    }

    /**
     * Search order is XDG_RUNTIME_DIR, TMPDIR, TMP, TEMP, then /tmp; distinct keeps the first
     * occurrence, so TMPDIR=/tmp puts /tmp once, in second place.
     */
    private static List<Path> unixIpcDirectories() {
        List<Path> directories = new ArrayList<>();
        addEnvPath(directories, "XDG_RUNTIME_DIR");
        addEnvPath(directories, "TMPDIR");
        addEnvPath(directories, "TMP");
        addEnvPath(directories, "TEMP");
        directories.add(Path.of("/tmp"));
        return directories.stream().distinct().toList();
    }

    private static void addEnvPath(List<Path> paths, String key) {
        String value = System.getenv(key);
        if (value != null && !value.isBlank()) {
            paths.add(Path.of(value));
        }
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the default locale before the "win"
     * substring test.
     */
    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * Writes to the Windows named pipe through a RandomAccessFile opened in "rw" mode on the pipe
     * path.
     */
    private static final class RandomAccessFileTransport implements IpcTransport {
        private final RandomAccessFile file;

        private RandomAccessFileTransport(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            file.write(bytes);
        }

        @Override
        public void close() {
            // Errors on close are swallowed, matching the narrowed IpcTransport.close signature.
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class SocketChannelTransport implements IpcTransport {
        private final SocketChannel channel;

        private SocketChannelTransport(SocketChannel channel) {
            this.channel = channel;
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // A channel write may send only part of the buffer, so it loops until every byte is
            // written.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }

        @Override
        public void close() {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }
}
