// Stand-in for the unimodules ReactModuleRegistryProvider: keeps the unimodule packages and
// singleton modules that the adapter exposes to React Native.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

import java.util.List;

public class ReactModuleRegistryProvider {
  private final List<Package> mPackages;

  public ReactModuleRegistryProvider(List<Package> packages, List<SingletonModule> singletonModules) {
    mPackages = packages;
  }

  public List<Package> getPackages() {
    return mPackages;
  }
}
