// Stand-in for React Native's WritableNativeArray: a list of JS values.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  /**
   * Stores maps only; React Native's array holds any type.
   */
  private final List<ReadableMap> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return values.get(index);
  }

  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
