package cn.lansatec.libproject.callback;

/**
 * Caller's result listener; the config only keeps it.
 */
public interface ResultCallBack {
}
