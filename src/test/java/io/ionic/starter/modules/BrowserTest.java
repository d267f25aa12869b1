/*
 * Drives NativeUtils.browser from the web app's side. It covers an in-app BrowserActivity with a
 * loader, back navigation and a call settled on destroy. It also covers page-started downloads
 * fetched with the call's headers and handed to PDFViewerActivity, and external pages sent to the
 * system browser or a chooser. open() posts the call, checks that BrowserActivity was started and
 * builds it from that intent; app and call keep the bridge and callback id for the later answer.
 */
package io.ionic.starter.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.getcapacitor.JSObject;

import im.delight.android.webview.AdvancedWebView;

import io.ionic.starter.Activities.BrowserActivity;
import io.ionic.starter.Activities.PDFViewerActivity;
import io.ionic.starter.FileServer;
import io.ionic.starter.R;
import io.ionic.starter.WebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

  private WebApp app;
  /**
   * The callback id lets a test wait for the answer only after the browser has closed.
   */
  private String call;

  /** The in-app browser as the web app's call opens it. */
  private ActivityController<BrowserActivity> open(JSObject options) throws Exception {
    app = new WebApp();
    call = app.call("NativeUtils", "browser", options);
    Intent intent = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
    // setup() runs the lifecycle through resume, so the page load has already been requested when
    // the tests inspect the web view.
    return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
  }

  @Test
  public void showsThePageGoesBackAndSettlesTheCallWhenClosed() throws Exception {
    ActivityController<BrowserActivity> browser = open(new JSObject().put("url", "https://web.example/a").put("title", "Web").put("downloadingLabel", "Saving"));
    BrowserActivity activity = browser.get();
    assertEquals("Web", activity.getIntent().getStringExtra("title"));
    assertEquals("Saving", activity.getIntent().getStringExtra("downloadingLabel"));
    AdvancedWebView webView = activity.findViewById(R.id.webview);
    View loader = activity.findViewById(R.id.loader);
    assertEquals("https://web.example/a", shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.VISIBLE, loader.getVisibility());
    // The loader stays visible until the page starts, and the listener's onPageStarted hides it.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://web.example/a", null);
    assertEquals(View.GONE, loader.getVisibility());

    // Two history entries make canGoBack true only once: the first back goes back in history and
    // returns false, and the second returns true, so the activity finishes.
    shadowOf(webView).pushEntryToHistory("https://web.example/a");
    shadowOf(webView).pushEntryToHistory("https://web.example/b");
    activity.onBackPressed();
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    browser.destroy();
    // The answer is read only after destroy, the step that settles the pending call with success.
    assertTrue(app.answer(call).getBool("success"));
  }

  @Test
  public void downloadsThatThePageStartsOpenTheFileAndHideTheLoader() throws Exception {
    BrowserActivity activity = open(new JSObject().put("url", "https://web.example/").put("headers", new JSObject().put("X-Token", "t"))).get();
    AdvancedWebView webView = activity.findViewById(R.id.webview);
    View loader = activity.findViewById(R.id.loader);
    try (FileServer server = new FileServer(200, FileServer.PDF); FileServer broken = new FileServer(500, new byte[0])) {
      // Fires the web view's download listener as a page would, and AdvancedWebView forwards it as
      // onDownloadRequested with a guessed file name.
      shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/report.pdf"), "agent", null, "application/pdf", FileServer.PDF.length);
      // The loader shows at once while the fetch runs off the main thread, and it hides when the
      // fetch ends, on success or on failure.
      assertEquals(View.VISIBLE, loader.getVisibility());
      WebApp.until(() -> loader.getVisibility() == View.GONE);
      // The X-Token header from the call's options is sent with the file request.
      assertEquals("t", server.headers.getFirst("X-Token"));
      assertEquals(PDFViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

      // This server answers 500 with no body: the loader still hides, but no viewer is started.
      shadowOf(webView).getDownloadListener().onDownloadStart(broken.url("/report.pdf"), "agent", null, "application/pdf", 0);
      assertEquals(View.VISIBLE, loader.getVisibility());
      WebApp.until(() -> loader.getVisibility() == View.GONE);
      assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
  }

  @Test
  public void externalPagesGoToTheSystemBrowser() throws Exception {
    app = new WebApp();
    JSObject options = new JSObject().put("url", "https://web.example/").put("external", true);
    // With external set to true, BrowserActivity is skipped and an ACTION_VIEW intent for the URL
    // is started directly.
    app.call("NativeUtils", "browser", options);
    Intent view = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("https://web.example/"), view.getData());

    // Once some app resolves the VIEW intent, the plug-in wraps the intent in a chooser that
    // carries it in EXTRA_INTENT.
    app.installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/")));
    app.call("NativeUtils", "browser", options);
    Intent chooser = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(Uri.parse("https://web.example/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
  }
}
