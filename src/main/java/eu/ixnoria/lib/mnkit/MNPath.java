package eu.ixnoria.lib.mnkit;

/**
 * A path relative to a root: source 0 the app assets, 1 the app files directory, 2 external
 * storage. NSFileManager resolves the root.
 */
public class MNPath {

    public int source;
    public String path;

    public MNPath(int source, String path) {
        this.source = source;
        this.path = path;
    }

    public static MNPath assetsPath(String path) {
        return new MNPath(0, path);
    }

    public static MNPath internalPath(String path) {
        return new MNPath(1, path);
    }

    public static MNPath externalPath(String path) {
        return new MNPath(2, path);
    }
}
