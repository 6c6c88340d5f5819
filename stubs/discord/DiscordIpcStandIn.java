// Stand-in for the Discord desktop client: listens on its IPC socket, discord-ipc-0, and prints each frame
// that the mod sends, one line a frame: the opcode, then the JSON. It answers nothing, since the mod reads
// no answer, and it keeps accepting connections, since the mod reconnects after an error.
package discord;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

public final class DiscordIpcStandIn implements Closeable {
    public static final String CLOSED = "connection closed";

    private final Path socket;
    private final ServerSocketChannel server;

    public DiscordIpcStandIn(Path socket) throws IOException {
        this.socket = socket;
        Files.createDirectories(socket.getParent());
        Files.deleteIfExists(socket);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
    }

    // The first of these that is set, as the mod looks there first.
    public static Path socketPath() {
        for (String key : List.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP")) {
            String value = System.getenv(key);
            if (value != null && !value.isBlank()) {
                return Path.of(value, "discord-ipc-0");
            }
        }
        return Path.of("/tmp", "discord-ipc-0");
    }

    // Hands each frame's line, and CLOSED at the end of each connection, to out, until this is closed.
    public void serve(Consumer<String> out) {
        while (server.isOpen()) {
            try (SocketChannel client = server.accept()) {
                InputStream in = Channels.newInputStream(client);
                byte[] header;
                while ((header = in.readNBytes(8)).length == 8) {
                    ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int opcode = fields.getInt();
                    byte[] json = in.readNBytes(fields.getInt());
                    out.accept(opcode + " " + new String(json, StandardCharsets.UTF_8));
                }
                out.accept(CLOSED);
            } catch (IOException exception) {
                if (server.isOpen()) {
                    out.accept(CLOSED + ": " + exception.getMessage());
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Files.deleteIfExists(socket);
    }

    public static void main(String[] args) throws IOException {
        try (DiscordIpcStandIn standIn = new DiscordIpcStandIn(socketPath())) {
            System.out.println("Listening on " + standIn.socket);
            standIn.serve(System.out::println);
        }
    }
}
