/*
 * Checks that MainActivity registers the Health and NativeUtils plug-ins. It also checks that each
 * VIEW deep link is forwarded to the page as a window.deeplink_ call, suffixed by the path and
 * given the quoted URL.
 */
package io.ionic.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsTheBridgeWithThePluginsAndHandsDeepLinksToThePage() {
    // The launch intent itself carries a deep link, so the first dispatch happens during start-up.
    WebApp app = new WebApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/sync?x=1")));
    WebApp.idle();
    assertNotNull(app.activity.getBridge().getPlugin("Health"));
    assertNotNull(app.activity.getBridge().getPlugin("NativeUtils"));
    // The path /sync gives deeplink_sync, while the root path below gives an empty suffix,
    // deeplink_.
    assertEquals("window.deeplink_sync(" + JSONObject.quote("https://app.example/sync?x=1") + ")", shadowOf(app.webView).getLastEvaluatedJavascript());

    app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/")));
    WebApp.idle();
    assertEquals("window.deeplink_(" + JSONObject.quote("https://app.example/") + ")", shadowOf(app.webView).getLastEvaluatedJavascript());

    app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/a-b")));
    WebApp.idle();
    // The last evaluated script is still the one from the root link, so the path a-b produced no
    // new deeplink script.
    assertEquals("window.deeplink_(" + JSONObject.quote("https://app.example/") + ")", shadowOf(app.webView).getLastEvaluatedJavascript());
  }
}
