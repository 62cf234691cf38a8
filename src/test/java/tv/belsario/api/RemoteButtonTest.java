/*
 * Checks the SDK's cast button against the device cache and the cast session: before and after SDK
 * start, as a screen comes and goes, and through each connection step. Each test first clears the
 * process-wide singletons through Host.newSdkProcess, so cache, session and broadcast manager
 * start fresh. A last test drives PowerOnController with screens that answer, time out or are
 * reset.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInScreen;
import testing.Host;
import tv.belsario.core.control.hardware.power.PowerOnController;
import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.model.device.DeviceType;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.rnsender.BelsarioBootstrap;

/** The SDK's start and its cast button, which shows the state of the screens and the session. */
@RunWith(RobolectricTestRunner.class)
public class RemoteButtonTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final StandInScreen screen = new StandInScreen("Den TV", new DeviceType("Smart TV", true, true), true, true, true, "1234");

  @Before
  public void newProcess() {
    // Runs before each test so no cache or session state carries over between tests.
    Host.newSdkProcess();
  }

  private RemoteButton attachedButton() {
    // Setting the button as an activity's content attaches it to a window.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RemoteButton button = new RemoteButton(activity);
    activity.setContentView(button);
    return button;
  }

  private static void assertShows(RemoteButton button, CastingState state, String description, int visibility) {
    // Button updates arrive through the main looper, so it is idled before each check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(state, button.getCastingState());
    assertEquals(description, button.getContentDescription());
    assertEquals(visibility, button.getVisibility());
  }

  @Test
  public void initialisingTheSdkActivatesTheButton() {
    // Clearing BelsarioContext's instance leaves the SDK uninitialised, so both buttons start
    // DEACTIVATED and gone.
    Host.forget(BelsarioContext.class, "instance");
    RemoteButton unattached = new RemoteButton(app);
    unattached.onWindowVisibilityChanged(View.VISIBLE);
    assertShows(unattached, CastingState.DEACTIVATED, "Cast button. Casting is off", View.GONE);
    RemoteButton button = attachedButton();
    button.onWindowVisibilityChanged(View.VISIBLE);
    assertShows(button, CastingState.DEACTIVATED, "Cast button. Casting is off", View.GONE);

    BelsarioBootstrap.getInstance().initialize(app, "APP_ID");
    assertTrue(BelsarioContext.getInstance().isSdkEnabled());
    // After initialize the button leaves DEACTIVATED but stays gone while no screen is cached.
    assertShows(button, CastingState.UNAVAILABLE, "Cast button. No screen found", View.GONE);
  }

  @Test
  public void theButtonFollowsTheScreensAndTheSession() {
    RemoteButton button = attachedButton();
    assertShows(button, CastingState.UNAVAILABLE, "Cast button. No screen found", View.GONE);
    DeviceCache.getInstance().addDevice(screen);
    // One cached screen is enough to show the button, DISCONNECTED while there is no session.
    assertShows(button, CastingState.DISCONNECTED, "Cast button. Disconnected", View.VISIBLE);

    CastSessionManager session = CastSessionManager.getInstance();
    session.setPreselectedDevice(screen);
    session.selectPreselectedDevice();
    assertShows(button, CastingState.CONNECTING, "Cast button. Connecting", View.VISIBLE);
    TextView icon = (TextView) button.getChildAt(0);
    // While connecting, the icon's left compound drawable is a running animation.
    assertTrue(((AnimationDrawable) icon.getCompoundDrawables()[0]).isRunning());
    // Each intermediate step keeps CONNECTING; only SCREEN_CONNECTED moves it on.
    for (ConnectionState state : new ConnectionState[] {ConnectionState.SCREEN_PAIRING_STARTED, ConnectionState.SCREEN_INSTALL_STARTED,
        ConnectionState.SCREEN_APP_LAUNCH_STARTED, ConnectionState.SCREEN_CONNECTION_STARTED}) {
      session.setState(state);
      assertShows(button, CastingState.CONNECTING, "Cast button. Connecting", View.VISIBLE);
    }
    session.setState(ConnectionState.SCREEN_CONNECTED);
    assertShows(button, CastingState.CONNECTED, "Cast button. Connected", View.VISIBLE);
    session.endSession();
    assertShows(button, CastingState.DISCONNECTED, "Cast button. Disconnected", View.VISIBLE);

    // An empty cache hides the button whatever the session.
    session.setPreselectedDevice(screen);
    session.selectPreselectedDevice();
    // The session is still connecting when the only screen leaves the cache.
    DeviceCache.getInstance().removeDevice(screen);
    assertShows(button, CastingState.UNAVAILABLE, "Cast button. No screen found", View.GONE);
  }

  @Test
  public void powerOnWaitsForTheScreenOrTimesOut() {
    PowerOnController controller = new PowerOnController(app);
    List<Object> results = new CopyOnWriteArrayList<>();
    // With 45 s to answer the screen powers on, so the callback gets true once.
    controller.powerOn(screen, 45_000, Host.into(results));
    Host.waitFor(() -> !results.isEmpty());
    assertEquals(Collections.singletonList(true), results);
    assertFalse(screen.isPoweredOff());

    StandInScreen slow = new StandInScreen("Hall TV", screen.getDeviceType(), true, true, true, "1234");
    List<Object> timedOut = new CopyOnWriteArrayList<>();
    controller.powerOn(slow, 10, Host.into(timedOut));
    // The looper is moved past the 10 ms timeout, then three answer periods pass so a late answer
    // would show as a second result; only false arrives.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    Host.settle(3 * StandInScreen.ANSWER_MS);
    assertEquals(Collections.singletonList(false), timedOut);

    StandInScreen reset = new StandInScreen("Attic TV", screen.getDeviceType(), true, true, true, "1234");
    List<Object> cancelled = new CopyOnWriteArrayList<>();
    controller.powerOn(reset, 45_000, Host.into(cancelled));
    // reset straight after powerOn drops the pending request, so its callback never fires even
    // after the screen would have answered.
    controller.reset();
    Host.settle(3 * StandInScreen.ANSWER_MS);
    assertTrue(cancelled.isEmpty());
  }
}
