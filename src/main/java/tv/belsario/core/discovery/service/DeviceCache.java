/*
 * A process-wide list of found screens backed by a CopyOnWriteArrayList. add and remove match
 * screens by Device.equals, that is by id, and each real change is logged and broadcast as
 * DEVICE_CACHE_CHANGED. The broadcast needs UtilsManager to have been initialised.
 */
package tv.belsario.core.discovery.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.core.model.device.Device;
import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;

/**
 * The screens that discovery has found, in the order found.
 */
public class DeviceCache {

    private static final String LOG_TAG = "DeviceCache";
    private static DeviceCache instance;

    private final List<Device> devices = new CopyOnWriteArrayList<>();

    public static synchronized DeviceCache getInstance() {
        if (instance == null) {
            instance = new DeviceCache();
        }
        return instance;
    }

    public List<Device> getDevices() {
        // Returns a copy, so callers can keep or change the list without touching the cache.
        return new ArrayList<>(devices);
    }

    public int getDeviceCount() {
        return devices.size();
    }

    public void addDevice(Device device) {
        // A screen with an id already in the list is ignored, and no broadcast is sent for it.
        if (!devices.contains(device)) {
            devices.add(device);
            changed("Found " + device);
        }
    }

    public void removeDevice(Device device) {
        // Removing a screen that is not in the list returns false, so nothing is logged or
        // broadcast.
        if (devices.remove(device)) {
            changed("Lost " + device);
        }
    }

    private void changed(String message) {
        Logger.d(LOG_TAG, message);
        LocalBroadcastManager.getInstance(UtilsManager.getContext()).sendBroadcast(new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }
}
