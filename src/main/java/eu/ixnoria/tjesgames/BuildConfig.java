package eu.ixnoria.tjesgames;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
