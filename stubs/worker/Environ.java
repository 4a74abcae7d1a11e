// Stand-in for the native engine core's environment (gomobile-bound "worker" library).
package worker;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Environ {
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void setEnv(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    synchronized String get(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    synchronized String keys() {
        return new JSONArray(values.keySet()).toString();
    }
}
