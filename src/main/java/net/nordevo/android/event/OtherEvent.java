package net.nordevo.android.event;

/**
 * Event tagged with one of three Type values, fixed when it is constructed.
 */
public class OtherEvent {
  private Type type;

  public OtherEvent(Type type) {
    this.type = type;
  }

  public Type getType() {
    return type;
  }

  public enum Type {
    DEFAULT_DIALER_CHANGED,
    CONNECTIVITY_CHANGE,
    UPDATE_CALLS
  }
}
