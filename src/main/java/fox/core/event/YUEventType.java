/*
 * Each constant carries a fixed event name that getEventName returns; for example, FOREG_ROUND
 * gives "foreground".
 */
package fox.core.event;

/**
 * App-level events that {@link YUEventBus} and EventBus carry.
 */
public enum YUEventType {
  FOREG_ROUND("foreground"),
  BACK_GROUND("background"),
  PUSH_MESSAGE("pushMessage");

  private final String eventName;

  YUEventType(String eventName) {
    this.eventName = eventName;
  }

  public String getEventName() {
    return eventName;
  }
}
