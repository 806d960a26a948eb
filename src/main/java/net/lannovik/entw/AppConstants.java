package net.lannovik.entw;

/** The app's fixed names. */
public class AppConstants {
    public static final String PACKAGE_NAME = "net.lannovik.entw";
    /** The prefix of the app's own broadcast actions. */
    public static final String ACTION_PREFIX = PACKAGE_NAME + ".";
}
