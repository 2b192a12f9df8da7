/*
 * Holds the single Otto Bus that every poster and subscriber shares; it cannot be instantiated.
 */
package net.nordevo.android.event;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Events are posted and received on the main thread.
 */
public class BusProvider {
  /**
   * Otto's no-argument Bus enforces the main thread and throws when posted to from any other
   * thread.
   */
  private static final Bus BUS = new Bus();

  private BusProvider() {
  }

  public static Bus getInstance() {
    return BUS;
  }
}
