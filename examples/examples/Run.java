package examples;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs an example under Robolectric: "start" (the default) starts the app, "sdk" casts a video
 * with the SDK's cast button.
 */
public class Run {
  public static void main(String[] args) {
    Class<?> example = args.length > 0 && args[0].equals("sdk") ? CastButtonExample.class : StartApp.class;
    Result result = new JUnitCore().run(example);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
