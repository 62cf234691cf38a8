// Stand-in for the unimodules SingletonModule interface: a module shared by every React instance.
package org.unimodules.core.interfaces;

public interface SingletonModule {
}
