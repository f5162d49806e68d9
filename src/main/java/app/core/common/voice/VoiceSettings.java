package app.core.common.voice;

/** The voice search's settings and the last location fix it saw. */
public final class VoiceSettings {
    /** Which recogniser credit the screen shows: "0", "1", or "" for the layout's own. */
    public static String mode = "";
    public static double lastLatitude;
    public static double lastLongitude;
}
