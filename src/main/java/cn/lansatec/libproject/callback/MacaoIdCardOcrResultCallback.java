package cn.lansatec.libproject.callback;

/**
 * Result of a Macao ID card scan; kept by CwOcrConfig, which no screen here fills.
 */
public interface MacaoIdCardOcrResultCallback {
}
