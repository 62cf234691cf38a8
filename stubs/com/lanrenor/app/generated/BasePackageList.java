// Stand-in for the list of unimodule packages that the unimodules build generates: none is known.
package com.lanrenor.app.generated;

import org.unimodules.core.interfaces.Package;

import java.util.ArrayList;
import java.util.List;

public class BasePackageList {
  public List<Package> getPackageList() {
    return new ArrayList<>();
  }
}
