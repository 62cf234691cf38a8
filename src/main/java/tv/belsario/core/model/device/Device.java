package tv.belsario.core.model.device;

import tv.belsario.api.VideoMetadata;
import tv.belsario.core.control.app.install.AppInstaller;
import tv.belsario.utils.ICommandCallback;

/**
 * A screen found on the network. Two devices are the same screen when their ids are equal. The
 * screen answers its commands later, on another thread.
 */
public abstract class Device {

    public String name;
    public AppInstaller appInstaller;

    private final String id;
    private final DeviceType deviceType;

    protected Device(String id, String name, DeviceType deviceType) {
        this.id = id;
        this.name = name;
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public abstract boolean isPoweredOff();

    /**
     * Reports true once the screen is on.
     */
    public abstract void powerOn(ICommandCallback<Boolean> callback);

    /**
     * Opens the session with the app running on the screen.
     */
    public abstract void connect(ICommandCallback<Boolean> callback);

    public abstract void play(VideoMetadata videoMetadata, ICommandCallback<Boolean> callback);

    @Override
    public boolean equals(Object other) {
        return other instanceof Device && id.equals(((Device) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
