package tv.belsario.core.control.app.install;

import tv.belsario.ui.presentations.mobile.cards.install.contract.AppInstallListener;
import tv.belsario.utils.ICommandCallback;

/**
 * The app on a screen: whether it is there, pairing with the screen, installing and launching it.
 */
public interface AppInstaller {

    void isAppInstalled(ICommandCallback<Boolean> callback);

    boolean canInstallApp();

    void isPaired(ICommandCallback<Boolean> callback);

    void confirmPairing(String pin, ICommandCallback<Boolean> callback);

    void installApp(AppInstallListener listener);

    void launchApp(ICommandCallback<Boolean> callback);
}
