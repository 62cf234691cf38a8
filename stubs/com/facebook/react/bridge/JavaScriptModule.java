// Stand-in for React Native's JavaScriptModule: an interface that the JS side implements.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
