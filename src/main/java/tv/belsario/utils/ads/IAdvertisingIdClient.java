package tv.belsario.utils.ads;

/**
 * A device type's advertising id and its limit-ad-tracking setting.
 */
public interface IAdvertisingIdClient {
    String getLimitAdTracking();

    String getDeviceIDFA();
}
