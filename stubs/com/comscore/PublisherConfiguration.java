// Stand-in for comScore's PublisherConfiguration. The served comScore package runs only with its
// native library, which this JVM cannot load; this keeps the publisher id that it is given.
package com.comscore;

public class PublisherConfiguration {
  private final String publisherId;

  private PublisherConfiguration(String publisherId) {
    this.publisherId = publisherId;
  }

  @Override
  public String toString() {
    return "PublisherConfiguration{publisherId=" + publisherId + "}";
  }

  public static class Builder {
    private String publisherId;

    public Builder publisherId(String publisherId) {
      this.publisherId = publisherId;
      return this;
    }

    public PublisherConfiguration build() {
      return new PublisherConfiguration(publisherId);
    }
  }
}
