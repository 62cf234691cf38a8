// Stand-in for the metadata type that comScore's StreamingAnalytics.setMetadata takes (see
// StreamingAnalytics): the values that its builder was given, in order.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AssetMetadata {
  final Map<String, Object> values;

  AssetMetadata(Map<String, Object> values) {
    this.values = new LinkedHashMap<>(values);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + values;
  }
}
