package tv.belsario.core.model.device;

/**
 * A kind of screen: its name for users, whether a PIN pairs it and whether it can be powered on
 * from the phone.
 */
public class DeviceType {

    public final boolean pairingRequired;
    public final boolean powerOnSupported;
    private final String displayName;

    public DeviceType(String displayName, boolean pairingRequired, boolean powerOnSupported) {
        this.displayName = displayName;
        this.pairingRequired = pairingRequired;
        this.powerOnSupported = powerOnSupported;
    }

    public String getDisplayName() {
        return displayName;
    }
}
