package cn.lansatec.libproject.callback;

/**
 * Caller's front-liveness listener; the config only keeps it.
 */
public interface FrontLiveCallback {
}
