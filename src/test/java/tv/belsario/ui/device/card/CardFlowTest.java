/*
 * Drives the cast button's card flow in a Robolectric activity. Screens are added to DeviceCache
 * or put on the network, and the tests tap rows of the device-list dialog, type PINs and press the
 * install button, waiting on dialogs by view id. They assert the button's casting state, the
 * session manager's selected and preselected device and connection state, toasts, and lines in the
 * log. Each test starts from a fresh process state and a new activity holding a RemoteButton.
 */
package tv.belsario.ui.device.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.log;
import static testing.Host.settle;
import static testing.Host.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInScreen;
import testing.Host;
import tv.belsario.R;
import tv.belsario.api.CastingState;
import tv.belsario.api.RemoteButton;
import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.model.device.DeviceType;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.ui.flow.base.card.PresentationContext;

/** Choosing a screen with the cast button's cards, and casting a video to it. */
@RunWith(RobolectricTestRunner.class)
public class CardFlowTest {
  /**
   * The two device types differ in name and flags. The stick's name shows up in the power-on toast
   * expected below.
   */
  private static final DeviceType SMART_TV = new DeviceType("Smart TV", true, true);
  private static final DeviceType STICK = new DeviceType("Streaming stick", false, false);

  private Activity activity;
  private RemoteButton button;
  private CastSessionManager session;

  @Before
  public void appWithACastButton() {
    Host.newSdkProcess();
    session = CastSessionManager.getInstance();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    button = new RemoteButton(activity);
    activity.setContentView(button);
  }

  /** A screen that discovery has found. */
  private static StandInScreen found(String name, DeviceType type, boolean off, boolean app, boolean canInstall) {
    // Every screen here is built with PIN "4321", which the pairing tests enter as the correct
    // one.
    StandInScreen screen = new StandInScreen(name, type, off, app, canInstall, "4321");
    DeviceCache.getInstance().addDevice(screen);
    return screen;
  }

  private static Dialog dialogWith(int viewId) {
    // Waits until the newest dialog is showing and holds the wanted view, since cards replace one
    // another as the flow moves on.
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
    return ShadowDialog.getLatestDialog();
  }

  private static void tapScreen(int row) {
    ((LinearLayout) dialogWith(R.id.vzb_device_list).findViewById(R.id.vzb_device_list)).getChildAt(row).performClick();
  }

  private static void enterPin(Dialog pairing, String pin) {
    ((EditText) pairing.findViewById(R.id.vzb_pairing_pin)).setText(pin);
    pairing.findViewById(R.id.vzb_pairing_confirm).performClick();
  }

  /**
   * Preselecting, then selecting, puts the session where a tapped screen would be, without going
   * through the device list.
   */
  private void select(StandInScreen screen) {
    session.setPreselectedDevice(screen);
    session.selectPreselectedDevice();
  }

  @Test
  public void aClickTakesTheUserToAConnectedScreen() {
    // This screen is only put on the network, not added to DeviceCache. The button has to report
    // DISCONNECTED before the click opens the list.
    StandInScreen tv = new StandInScreen("Living room TV", SMART_TV, true, false, true, "4321");
    tv.putOnNetwork();
    waitFor(() -> button.getCastingState() == CastingState.DISCONNECTED);
    button.performClick();
    Dialog list = dialogWith(R.id.vzb_device_list);
    tapScreen(0);

    Dialog pairing = dialogWith(R.id.vzb_pairing_pin);
    // The screen was built powered off, and choosing it leaves it powered on. The button reports
    // CONNECTING while pairing is under way.
    assertFalse(tv.isPoweredOff());
    assertEquals(CastingState.CONNECTING, button.getCastingState());
    enterPin(pairing, "4321");
    dialogWith(R.id.vzb_install).findViewById(R.id.vzb_install).performClick();
    Dialog connecting = dialogWith(R.id.vzb_cancel);
    // Both conditions must hold, because the connecting card closes as the state reaches
    // CONNECTED.
    waitFor(() -> button.getCastingState() == CastingState.CONNECTED && !connecting.isShowing());
    assertEquals(tv, session.getSelectedDevice());
    assertFalse(list.isShowing());
  }

  @Test
  public void aVideoStartsOnTheChosenScreen() {
    StandInScreen stick = found("Kitchen stick", STICK, false, true, false);
    Map<String, Object> video = new HashMap<>();
    video.put("id", "42");
    video.put("title", "The first episode");
    // As a layout inflater may give it, the button's context wraps the activity.
    button = new RemoteButton(new ContextThemeWrapper(activity, android.R.style.Theme_Material));
    activity.setContentView(button);
    // The test expects the map's id and title to reach the chosen screen, with the button then
    // CONNECTED.
    button.click(video, 1800);
    tapScreen(0);
    waitFor(() -> stick.getPlaying() != null);
    assertEquals("VideoMetadata{id=42, title=The first episode}", stick.getPlaying().toString());
    assertEquals(CastingState.CONNECTED, button.getCastingState());
  }

  @Test
  public void aVideoWithoutMetadataStillOpensTheCard() {
    found("Kitchen stick", STICK, false, true, false);
    // A value that is not a video map still opens the device list. RemoteButton logs the failover,
    // and MetadataFetcher logs nothing.
    button.click("not a video", 1800);
    dialogWith(R.id.vzb_device_list);
    assertTrue(log("MetadataFetcher").isEmpty());
    assertTrue(log("RemoteButton").contains("Got error while trying to fetch metadata for not a video. Failing over to regular Cast Icon entry point"));
  }

  @Test
  public void theScreenListHearsTheNetworkGoDown() {
    found("Kitchen stick", STICK, false, true, false);
    button.performClick();
    Dialog list = dialogWith(R.id.vzb_device_list);
    // With no active network, the broadcast makes the open list show the no-network toast.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Intent networkDown = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    activity.sendBroadcast(networkDown);
    waitFor(() -> "No network connection: screens cannot be found".equals(ShadowToast.getTextOfLatestToast()));

    // Cancelling the list unregisters its connectivity receiver.
    list.cancel();
    waitFor(() -> !shadowOf(activity.getApplication()).hasReceiverForIntent(networkDown));
  }

  @Test
  public void preselectionIgnoresSomeScreens() {
    StandInScreen tv = found("Living room TV", SMART_TV, true, true, true);
    found("Bedroom stick", STICK, true, true, false);
    button.performClick();
    // Row 1 is the second screen added. A powered-off stick is refused with a toast and is not
    // preselected, while the powered-off TV in row 0 is accepted below.
    tapScreen(1);
    assertEquals("Power on your Streaming stick to play videos", ShadowToast.getTextOfLatestToast());
    assertNull(session.getPreselectedDevice());

    tapScreen(0);
    // The second tap arrives while the TV is only preselected, and the third tap after it is
    // selected. Each repeat is ignored, with its own log line.
    tapScreen(0);
    assertTrue(log("DeviceSelectionCard").contains("Ignoring newly selected device - already pre-selected"));
    waitFor(() -> tv.equals(session.getSelectedDevice()));
    tapScreen(0);
    assertTrue(log("DeviceSelectionCard").contains("Ignoring newly selected device - already selected"));
  }

  private static long wrongPins() {
    // Counts exact log lines only, so each wrong entry adds one.
    return log("PairingCard").stream().filter("Entered incorrect PIN, try again"::equals).count();
  }

  @Test
  public void aWrongPinIsCheckedAgainHalfASecondLater() {
    found("Living room TV", SMART_TV, false, true, true);
    button.performClick();
    tapScreen(0);
    Dialog pairing = dialogWith(R.id.vzb_pairing_pin);
    TextView status = pairing.findViewById(R.id.vzb_pairing_status);
    enterPin(pairing, "0000");
    waitFor(() -> wrongPins() == 1);
    // "0000" does not match the screen's "4321". The status stays "Checking..." until 500 ms of
    // main-looper time pass, after which the prompt returns and the PIN field is cleared.
    assertEquals("Checking...", status.getText().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    waitFor(() -> status.getText().toString().equals("Enter the PIN that your screen shows"));
    assertEquals("", ((EditText) pairing.findViewById(R.id.vzb_pairing_pin)).getText().toString());

    // Dismissing the card cancels the check that is due.
    enterPin(pairing, "0000");
    waitFor(() -> wrongPins() == 2);
    // Counts the screen's log lines before cancelling. Idling past the delay and settling for
    // three answer times must add none, and no install card may appear.
    int checks = log("StandInScreen").size();
    pairing.cancel();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    settle(3 * StandInScreen.ANSWER_MS);
    assertEquals(checks, log("StandInScreen").size());
    assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.vzb_install));
  }

  @Test
  public void aScreenWithoutPairingSkipsThePairingCard() {
    found("Kitchen stick", STICK, false, false, true);
    button.performClick();
    tapScreen(0);
    dialogWith(R.id.vzb_install);
    // A screen built with app=false goes straight to the install card. The state is
    // SCREEN_PAIRING_STARTED, and no dialog shown so far had a PIN field.
    assertEquals(ConnectionState.SCREEN_PAIRING_STARTED, session.getState());
    for (Dialog shown : ShadowDialog.getShownDialogs()) {
      assertNull(shown.findViewById(R.id.vzb_pairing_pin));
    }
  }

  @Test
  public void installCardRules() {
    PresentationContext presentationContext = new PresentationContext(activity);
    // A screen that cannot say whether it has the app closes the card.
    select(found("Off TV", SMART_TV, true, false, true));
    AppInstallCard unknown = new AppInstallCard(presentationContext);
    unknown.onAttach(presentationContext);
    // onNext is polled until it returns false for this powered-off screen.
    waitFor(() -> !unknown.onNext());

    // A screen that cannot install the app goes on to connecting.
    select(found("Old TV", STICK, false, false, false));
    new AppInstallCard(presentationContext).onAttach(presentationContext);
    dialogWith(R.id.vzb_cancel);

    // A failed install ends the session.
    select(found("New TV", STICK, false, false, true));
    AppInstallCard install = new AppInstallCard(presentationContext);
    install.onAttach(presentationContext);
    dialogWith(R.id.vzb_install);
    install.onInstallFailed("No space left");
    // onInstallFailed clears the selection, leaves the session DISCONNECTED, and the card then
    // refuses to go on.
    assertNull(session.getSelectedDevice());
    assertEquals(ConnectionState.DISCONNECTED, session.getState());
    assertFalse(install.onNext());
  }

  @Test
  public void aDisconnectClosesThePairingAndInstallCards() {
    PresentationContext presentationContext = new PresentationContext(activity);
    select(found("Living room TV", SMART_TV, false, false, true));
    PairingCard pairing = new PairingCard(presentationContext);
    pairing.onAttach(presentationContext);
    Dialog pinEntry = dialogWith(R.id.vzb_pairing_pin);
    AppInstallCard install = new AppInstallCard(presentationContext);
    install.onAttach(presentationContext);
    Dialog installer = dialogWith(R.id.vzb_install);

    // Ending the session closes both open cards, and neither will advance afterwards.
    session.endSession();
    waitFor(() -> !pinEntry.isShowing() && !installer.isShowing());
    assertFalse(pairing.onNext() || install.onNext());
  }
}
