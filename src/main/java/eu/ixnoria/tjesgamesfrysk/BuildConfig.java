package eu.ixnoria.tjesgamesfrysk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
