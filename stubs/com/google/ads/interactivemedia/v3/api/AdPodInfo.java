// Stand-in for Google IMA's AdPodInfo: the pod that an ad belongs to; here each ad is a pod alone.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
}
