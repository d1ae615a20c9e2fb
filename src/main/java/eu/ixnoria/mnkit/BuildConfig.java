package eu.ixnoria.mnkit;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
