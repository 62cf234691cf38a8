/*
 * Keeps an auto-selection policy and an optional configured device. autoSelect uses them to pick a
 * device from DeviceCache into selectedDevice, which getSelectedDevice returns. Callers set the
 * policy, and if the policy needs it the configured device, before calling autoSelect;
 * selectDevice builds that device from an id string and an optional name. reset returns every
 * field to None, false or null.
 */
package tv.belsario.ui.device.policy;

import android.text.TextUtils;

import java.util.List;

import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.model.device.Device;
import tv.belsario.core.model.device.DeviceIds;
import tv.belsario.utils.Logger;

public class DeviceAutoSelector {

	private static final String LOG_TAG = DeviceAutoSelector.class
			.getSimpleName();

	public enum Policy {
		None, SpecificDeviceInstance, SpecificDeviceAttributes, SingleDeviceInstance, FirstDeviceInstance
	}

	private Policy policy = Policy.None;
	/**
	 * Only stored and returned by isForced; autoSelect does not read it.
	 */
	private boolean forced = false;
	private Device configuredDevice = null;
	private Device selectedDevice = null;

	public Policy getPolicy() {
		return this.policy;
	}

	public void selectDevice(final String selectedDeviceId, final String selectedDeviceName) {
		Device device = new Device();
		// A null or empty id returns with configuredDevice unchanged, so a name given alone is
		// ignored.
		if (!TextUtils.isEmpty(selectedDeviceId)) {
			device.setDeviceIds(DeviceIds.fromString(selectedDeviceId));
		} else {
			return;
		}
		if (!TextUtils.isEmpty(selectedDeviceName)) {
			device.name = selectedDeviceName;
		}
		// The device is initialized after its ids and name are set and before it is stored.
		device.initialize();
		this.setConfiguredDevice(device);
	}

	public void setConfiguredDevice(Device inDevice) {
		configuredDevice = inDevice;
	}

	public void setPolicy(Policy newPolicy, boolean forced) {
		this.policy = newPolicy;
		this.forced = forced;
	}

	public boolean isForced() {
		return this.forced;
	}

	public Device getConfiguredDevice() {
		return this.configuredDevice;
	}

	public void reset() {
		policy = Policy.None;
		forced = false;
		configuredDevice = null;

		// Reset other fields
		selectedDevice = null;
	}

	public void autoSelect() {
		// None clears selectedDevice without reading the cache.
		if (policy == Policy.None) {
			Logger.v(LOG_TAG, "Policy is none");
			selectedDevice = null;
			Logger.v(LOG_TAG, "AutoselectedDevice = " + selectedDevice);
		} else {
			List<Device> deviceList = DeviceCache.getInstance()
					.getDevices();
			// Each branch sets selectedDevice to null first, so a search that finds nothing never
			// keeps an earlier pick.
			if (this.policy == Policy.SpecificDeviceInstance) {
				Logger.v(LOG_TAG, "Policy is specificDeviceInstance = " + this.configuredDevice);
				selectedDevice = null;
				if (this.configuredDevice != null) {
					for (Device device : deviceList) {
						// Matches by Device.equals, and the first match in cache order wins.
						if (device.equals(this.configuredDevice)) {
							selectedDevice = device;
							Logger.v(LOG_TAG, "AutoselectedDevice = " + selectedDevice.getDescription());
							break;
						}
					}
				}
			} else if (this.policy == Policy.SpecificDeviceAttributes) {
				Logger.v(LOG_TAG, "Policy is specificDeviceAttributes = " + this.configuredDevice);
				selectedDevice = null;
				if (this.configuredDevice != null) {
					for (Device device : deviceList) {
						// The type must match, and the name must match ignoring case. A configured
						// name of "UNKNOWN" in any case accepts every name, so it picks the first
						// cached device of that type.
						if (device.getDeviceType().equals(configuredDevice.getDeviceType()) && (device.name.equalsIgnoreCase(configuredDevice.name)
								|| configuredDevice.name.equalsIgnoreCase("UNKNOWN"))) {
							selectedDevice = device;
							Logger.v(LOG_TAG, "AutoselectedDevice = " + selectedDevice.getDescription());
							break;
						}
					}
				}
			} else if (this.policy == Policy.SingleDeviceInstance) {
				Logger.v(LOG_TAG, "Policy is singleDeviceAttributes");
				selectedDevice = null;
				// Exactly one cached device is required; with two or more, selectedDevice stays
				// null.
				if (deviceList.size() == 1) {
					selectedDevice = deviceList.get(0);
				}
                Logger.v(LOG_TAG, "AutoselectedDevice = " + selectedDevice);
			} else if (this.policy == Policy.FirstDeviceInstance) {
				selectedDevice = null;
				// Takes the first cached device; an empty list leaves null.
				if (deviceList.size() > 0) {
					selectedDevice = deviceList.get(0);
				}
                Logger.v(LOG_TAG, "AutoselectedDevice = " + selectedDevice);
			}
		}
	}

	public Device getSelectedDevice() {
		return this.selectedDevice;
	}
}
