package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.shadows.ShadowLog;

import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.devices.session.metadata.MetadataFetcher;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** What tests and examples do to the host: run the main looper, wait, read the JS side. */
public final class Host {
  private Host() {
  }

  /** Runs the main looper until the condition holds; background work keeps going meanwhile. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Lets screens answer for a while, running the main looper. */
  public static void settle(long ms) {
    long end = System.currentTimeMillis() + ms;
    waitFor(() -> System.currentTimeMillis() > end);
  }

  /** The calls that the JS side received, in order. */
  public static List<String> js() {
    List<String> calls = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
      calls.add(item.msg);
    }
    return calls;
  }

  public static List<String> log(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /** Drops a process-wide instance, as a new process would not have it. */
  public static void forget(Class<?> owner, String field) {
    try {
      Field f = owner.getDeclaredField(field);
      f.setAccessible(true);
      f.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A JS promise: what the native side settled it with. */
  public static class JsPromise implements com.facebook.react.bridge.Promise {
    public volatile Object value;
    public volatile Throwable error;
    public volatile boolean settled;

    @Override
    public void resolve(Object value) {
      this.value = value;
      settled = true;
    }

    @Override
    public void reject(Throwable throwable) {
      error = throwable;
      settled = true;
    }
  }

  /** Forgets the SDK's process-wide state: each test is a new process, and the SDK was just initialised. */
  public static void newSdkProcess() {
    forget(LocalBroadcastManager.class, "mInstance");
    forget(DeviceCache.class, "instance");
    forget(CastSessionManager.class, "instance");
    forget(MetadataFetcher.class, "instance");
  }

  /** A command callback that collects its results, and the messages of its failures. */
  public static ICommandCallback<Boolean> into(final List<Object> results) {
    return new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean result) {
        results.add(result);
      }

      @Override
      public void onFailure(BelsarioError belsarioError) {
        results.add(belsarioError.getMessage());
      }
    };
  }

  public static <T> T call(Callable<T> callable) {
    try {
      return callable.call();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
