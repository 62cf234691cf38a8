/*
 * Gives React Native the app's single view manager and its six native modules; MainApplication
 * adds this package to the host's package list.
 */
package com.lanrenor.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNLanrenorPackage implements ReactPackage {
	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Arrays.<ViewManager>asList(
				new RCTIMAManager()
		);
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new RNAdvertisingId(reactContext));
		modules.add(new RNKeepScreenOn(reactContext));
		// The deep-link and install-referrer modules are made through initModule, so their static
		// instances point at the modules of the current React context.
		modules.add(RNDeepLink.initModule(reactContext));
		modules.add(new OTConsent(reactContext));
		modules.add(RNInstallReferrer.initModule(reactContext));
		modules.add(new RNComscoreStreaming(reactContext));
		return modules;
	}
}
