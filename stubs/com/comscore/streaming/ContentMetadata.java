// Stand-in for comScore's ContentMetadata (see StreamingAnalytics).
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata extends AssetMetadata {
  ContentMetadata(Map<String, Object> values) {
    super(values);
  }

  public static class Builder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Builder set(String key, Object value) {
      values.put(key, value);
      return this;
    }

    public Builder mediaType(int mediaType) {
      return set("mediaType", mediaType);
    }

    public Builder length(long length) {
      return set("length", length);
    }

    public Builder uniqueId(String uniqueId) {
      return set("uniqueId", uniqueId);
    }

    public Builder publisherName(String publisherName) {
      return set("publisherName", publisherName);
    }

    public Builder programId(String programId) {
      return set("programId", programId);
    }

    public Builder programTitle(String programTitle) {
      return set("programTitle", programTitle);
    }

    public Builder episodeTitle(String episodeTitle) {
      return set("episodeTitle", episodeTitle);
    }

    public Builder episodeSeasonNumber(String episodeSeasonNumber) {
      return set("episodeSeasonNumber", episodeSeasonNumber);
    }

    public Builder episodeNumber(String episodeNumber) {
      return set("episodeNumber", episodeNumber);
    }

    public Builder genreName(String genreName) {
      return set("genreName", genreName);
    }

    public Builder classifyAsCompleteEpisode(boolean completeEpisode) {
      return set("classifyAsCompleteEpisode", completeEpisode);
    }

    public Builder stationTitle(String stationTitle) {
      return set("stationTitle", stationTitle);
    }

    public Builder dictionaryClassificationC3(String c3) {
      return set("dictionaryClassificationC3", c3);
    }

    public Builder dictionaryClassificationC4(String c4) {
      return set("dictionaryClassificationC4", c4);
    }

    public Builder dictionaryClassificationC6(String c6) {
      return set("dictionaryClassificationC6", c6);
    }

    public ContentMetadata build() {
      return new ContentMetadata(values);
    }
  }
}
