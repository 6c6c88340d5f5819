// Stand-in for Fabric Loader: a loaded mod, of which only the version is read.
package net.fabricmc.loader.api;

public final class ModContainer {
    private final Metadata metadata;

    public ModContainer(String version) {
        this.metadata = new Metadata(new Version(version));
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public record Metadata(Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
