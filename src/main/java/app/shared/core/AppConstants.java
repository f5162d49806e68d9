package app.shared.core;

/** Extra keys of the app's broadcasts. */
public final class AppConstants {
    public static final String EXTRA_IS_BATTERY_UPDATE = "isbatteryupdate";
    public static final String EXTRA_BATTERY_PERCENTAGE = "batterypercentage";
}
