/*
 * Engine-wide flags kept as mutable statics that any caller reads and writes without locking, plus
 * the launch model enum, which has one value.
 */
package tech.belnevex.core.utils;

// Engine settings chosen at initEnvironment.
public class MADConfig {
    // The caller's choice of the local port service.
    public static boolean portServiceEnabled;
    // Whether the port service actually runs (forced on below Lollipop).
    public static boolean usePortService;

    public enum LaunchModel {
        SYNC
    }
}
