// Stand-in for a screen (a TV) on the network: a device, which this host has none of. It keeps its
// own state (power, the app installed or running, pairing, what it plays) and answers each command
// later, on another thread, as a device does; a screen that is off fails them. Put on the network,
// it is added to the DeviceCache as discovery would add it.
package standin;

import android.util.Log;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.VideoMetadata;
import tv.belsario.core.control.app.install.AppInstaller;
import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.model.device.Device;
import tv.belsario.core.model.device.DeviceType;
import tv.belsario.ui.presentations.mobile.cards.install.contract.AppInstallListener;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

public class StandInScreen extends Device implements AppInstaller {
  /** How long a screen takes to answer. */
  public static final long ANSWER_MS = 100;
  private static final String TAG = "StandInScreen";
  private static final ScheduledExecutorService NETWORK = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "screens");
      thread.setDaemon(true);
      return thread;
    }
  });

  private final boolean canInstallApp;
  private final String pin;
  private volatile boolean poweredOff;
  private volatile boolean appInstalled;
  private volatile boolean appRunning;
  private volatile boolean paired;
  private volatile VideoMetadata playing;

  /** pin: what the screen shows for pairing, when its type needs pairing. */
  public StandInScreen(String name, DeviceType type, boolean poweredOff, boolean appInstalled, boolean canInstallApp, String pin) {
    super(UUID.randomUUID().toString(), name, type);
    this.poweredOff = poweredOff;
    this.appInstalled = appInstalled;
    this.canInstallApp = canInstallApp;
    this.pin = pin;
    this.paired = !type.pairingRequired;
    this.appInstaller = this;
  }

  public void putOnNetwork() {
    NETWORK.schedule(new Runnable() {
      @Override
      public void run() {
        DeviceCache.getInstance().addDevice(StandInScreen.this);
      }
    }, ANSWER_MS, TimeUnit.MILLISECONDS);
  }

  /** The video that the screen plays, or null. */
  public VideoMetadata getPlaying() {
    return playing;
  }

  private void answer(final ICommandCallback<Boolean> callback, final Callable<Boolean> command) {
    NETWORK.schedule(new Runnable() {
      @Override
      public void run() {
        if (poweredOff) {
          callback.onFailure(BelsarioError.newError("SCREEN_OFF", name + " is off"));
          return;
        }
        try {
          callback.onSuccess(command.call());
        } catch (Exception e) {
          callback.onFailure(BelsarioError.newError(e.getMessage()));
        }
      }
    }, ANSWER_MS, TimeUnit.MILLISECONDS);
  }

  @Override
  public boolean isPoweredOff() {
    return poweredOff;
  }

  @Override
  public void powerOn(ICommandCallback<Boolean> callback) {
    poweredOff = false;
    // Power takes effect at once, so the answer scheduled next already finds the screen on.
    Log.i(TAG, name + " is powering on");
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return true;
      }
    });
  }

  @Override
  public void isAppInstalled(ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return appInstalled;
      }
    });
  }

  @Override
  public boolean canInstallApp() {
    return canInstallApp;
  }

  @Override
  public void isPaired(ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        if (!paired) {
          Log.i(TAG, name + " shows the PIN " + pin);
        }
        return paired;
      }
    });
  }

  @Override
  public void confirmPairing(final String enteredPin, ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        paired = pin.equals(enteredPin);
        return paired;
      }
    });
  }

  @Override
  public void installApp(final AppInstallListener listener) {
    answer(new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean installed) {
        Log.i(TAG, name + " installed the app: " + installed);
        listener.onInstallCompleted(installed, StandInScreen.this);
      }

      @Override
      public void onFailure(BelsarioError belsarioError) {
        listener.onInstallFailed(belsarioError.getMessage());
      }
    }, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Installing takes only one answer delay. A screen that cannot install reports false
        // through onInstallCompleted, not onInstallFailed.
        appInstalled = canInstallApp;
        return appInstalled;
      }
    });
  }

  @Override
  public void launchApp(ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        appRunning = appInstalled;
        return appRunning;
      }
    });
  }

  @Override
  public void connect(ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return appRunning;
      }
    });
  }

  @Override
  public void play(final VideoMetadata videoMetadata, ICommandCallback<Boolean> callback) {
    answer(callback, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        if (appRunning) {
          playing = videoMetadata;
          Log.i(TAG, name + " plays " + videoMetadata);
        }
        return appRunning;
      }
    });
  }
}
