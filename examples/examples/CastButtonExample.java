package examples;

import static testing.Host.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInScreen;
import tv.belsario.R;
import tv.belsario.api.CastingState;
import tv.belsario.api.RemoteButton;
import tv.belsario.core.model.device.DeviceType;

/**
 * An app that embeds the SDK (initialised by MainApplication) holds a RemoteButton. Two stand-in
 * screens are on the network; the user casts a video to the one that is off, needs a PIN and
 * lacks the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CastButtonExample {
  @Test
  public void castAVideo() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RemoteButton button = new RemoteButton(activity);
    activity.setContentView(button);
    // This first print shows the button's state before any screen is on the network.
    System.out.println("Cast button: " + button.getCastingState());

    // The type is built with pairing required and power-on supported. The last argument is the
    // same PIN that is typed into the pairing dialog further down.
    StandInScreen livingRoom = new StandInScreen("Living room TV", new DeviceType("Smart TV", true, true), true, false, true, "4321");
    livingRoom.putOnNetwork();
    new StandInScreen("Kitchen stick", new DeviceType("Streaming stick", false, false), false, true, false, null).putOnNetwork();
    // Discovery is asynchronous, so the test waits for DISCONNECTED before it clicks.
    waitFor(() -> button.getCastingState() == CastingState.DISCONNECTED);
    System.out.println("Cast button: " + button.getCastingState());

    Map<String, Object> video = new HashMap<>();
    video.put("id", "42");
    video.put("title", "The first episode");
    // The map carries the id and title that the button is given for the video.
    button.click(video, 1800);
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    // The device list belongs to the latest dialog, the one the click opened.
    LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.vzb_device_list);
    System.out.println("Screens listed: " + list.getChildCount() + "; the user taps the first");
    list.getChildAt(0).performClick();

    // The latest dialog changes as the flow advances, so the wait checks for the PIN field rather
    // than for any dialog.
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vzb_pairing_pin) != null);
    Dialog pairing = ShadowDialog.getLatestDialog();
    ((EditText) pairing.findViewById(R.id.vzb_pairing_pin)).setText("4321");
    pairing.findViewById(R.id.vzb_pairing_confirm).performClick();

    // The install button only appears after pairing succeeds.
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vzb_install) != null);
    ShadowDialog.getLatestDialog().findViewById(R.id.vzb_install).performClick();

    // Playback on the screen is the final step, so the state printed after it is the button's end
    // state.
    waitFor(() -> livingRoom.getPlaying() != null);
    System.out.println("Cast button: " + button.getCastingState() + "; " + livingRoom.name + " plays " + livingRoom.getPlaying());
  }
}
