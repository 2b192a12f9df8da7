/*
 * Event that carries a list of call items, holding the list passed in, not a copy.
 */
package net.nordevo.android.event;

import java.util.ArrayList;

import net.nordevo.android.util.item.ItemCall;

public class CallHistoryUpdate {
  private ArrayList<ItemCall> calls;

  public CallHistoryUpdate(ArrayList<ItemCall> calls) {
    this.calls = calls;
  }

  public ArrayList<ItemCall> getCalls() {
    return calls;
  }
}
