/*
 * Stores listeners per event type, keyed by callback id in insertion order. Adding the same id
 * again replaces its callback but keeps its place. postEvent copies the entries under the lock and
 * calls the handler outside it, so handlers and callbacks can add listeners without deadlock.
 * Listeners added during a post are not reached until the next post.
 */
package fox.core.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers app-level events to the listeners added for their type. Each listener is known by its
 * callback id; the poster answers it through the callback it is handed.
 */
public class YUEventBus {
  private static final YUEventBus INSTANCE = new YUEventBus();
  /**
   * EnumMap keeps one slot per event type, and a type's inner map is created the first time a
   * listener is added for it.
   */
  private final Map<YUEventType, Map<String, Callback>> listeners =
      new EnumMap<>(YUEventType.class);

  /** A listener: receives the poster's answer. */
  public interface Callback {
    void run(String code, String msg, String data);
  }

  /** The poster's part: called once per listener with its id and its callback. */
  public interface Handler {
    void handle(String callbackId, Callback callback);
  }

  public static YUEventBus getInstance() {
    return INSTANCE;
  }

  public synchronized void addListener(YUEventType type, String callbackId, Callback listener) {
    Map<String, Callback> map = listeners.get(type);
    if (map == null) {
      map = new LinkedHashMap<>();
      listeners.put(type, map);
    }
    map.put(callbackId, listener);
  }

  public void postEvent(YUEventType type, Handler handler) {
    ArrayList<Map.Entry<String, Callback>> targets;
    synchronized (this) {
      Map<String, Callback> map = listeners.get(type);
      // When no listener was ever added for this type, the handler is never called.
      if (map == null) {
        return;
      }
      targets = new ArrayList<>(map.entrySet());
    }
    for (Map.Entry<String, Callback> entry : targets) {
      handler.handle(entry.getKey(), entry.getValue());
    }
  }
}
