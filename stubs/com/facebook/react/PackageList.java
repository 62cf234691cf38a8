// Stand-in for the autolinked package list that React Native's build generates: no package is
// autolinked here, so the list is empty (and mutable, as the app appends its own).
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
