// Stand-in for comScore's AdvertisementMetadata (see StreamingAnalytics).
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvertisementMetadata extends AssetMetadata {
  AdvertisementMetadata(Map<String, Object> values) {
    super(values);
  }

  public static class Builder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Builder mediaType(int mediaType) {
      values.put("mediaType", mediaType);
      return this;
    }

    public Builder length(long length) {
      values.put("length", length);
      return this;
    }

    public Builder relatedContentMetadata(ContentMetadata relatedContentMetadata) {
      values.put("relatedContentMetadata", relatedContentMetadata);
      return this;
    }

    public AdvertisementMetadata build() {
      return new AdvertisementMetadata(values);
    }
  }
}
