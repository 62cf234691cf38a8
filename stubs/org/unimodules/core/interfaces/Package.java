// Stand-in for the unimodules Package interface: a unimodule package.
package org.unimodules.core.interfaces;

public interface Package {
}
