package raltafen.widget.spiritofchristmas;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

}
