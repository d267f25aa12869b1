package io.ionic.starter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * MainActivity as the app starts it, and the web app's side of the bridge: messages go in through
 * the "androidBridge" handler and answers come back as scripts evaluated in the web view.
 */
public class WebApp {
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final WebView webView;
  /**
   * Only ever incremented, so each call gets a new callback id, starting at 1.
   */
  private int callbacks;

  public WebApp(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    webView = activity.getBridge().getWebView();
  }

  public WebApp() {
    this(new Intent(Intent.ACTION_MAIN));
  }

  /** Posts a plug-in call as the web app does and returns its callback id once the plug-in ran it. */
  public String call(String pluginId, String methodName, JSObject options) throws Exception {
    String callbackId = String.valueOf(++callbacks);
    JSObject message = new JSObject()
      .put("callbackId", callbackId).put("pluginId", pluginId).put("methodName", methodName).put("options", options);
    ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
    CountDownLatch done = new CountDownLatch(1);
    // Queued behind the message on the bridge, so the latch opens only after the plug-in method
    // has run.
    activity.getBridge().execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // Then runs what the plug-in posted to the main looper.
    idle();
    return callbackId;
  }

  /** Waits for the bridge's answer to a call and returns it. */
  public JSObject answer(String callbackId) throws Exception {
    String answer = "window.Capacitor.fromNative(";
    until(() -> {
      String script = shadowOf(webView).getLastEvaluatedJavascript();
      // Matches the callback id because the last script can be an answer to another call.
      return script != null && script.startsWith(answer) && script.contains("\"callbackId\":\"" + callbackId + "\"");
    });
    String script = shadowOf(webView).getLastEvaluatedJavascript();
    // Drops the prefix and the closing parenthesis: "window.Capacitor.fromNative({...})" leaves
    // "{...}".
    return new JSObject(script.substring(answer.length(), script.length() - 1));
  }

  /** Runs the main looper until the condition holds, or fails after ten seconds. */
  public static void until(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms; a condition already true on entry returns without idling.
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      idle();
    }
  }

  /** Installs an app that handles the intent. */
  public void installAppFor(Intent intent) {
    ResolveInfo app = new ResolveInfo();
    app.activityInfo = new ActivityInfo();
    // A package other than the app's, so the intent now resolves to an outside handler.
    app.activityInfo.packageName = "org.other";
    app.activityInfo.name = "org.other.Main";
    app.activityInfo.applicationInfo = new ApplicationInfo();
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
  }

  /** FileProvider keeps each authority's folders for the whole process, and each test has its own. */
  public static void forgetFileProviderFolders() throws Exception {
    // Reads FileProvider's private static cache by name, so this breaks if that field is renamed.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  public static void idle() {
    // Runs the tasks already due on the main looper; Robolectric's clock does not move, so later
    // delayed tasks stay queued.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
