/*
 * Exercises NativeUtils.download against a local FileServer. A call with data is sent as a POST
 * carrying a JSON body and the given headers. The file lands in the external files folder, named
 * from filename plus extension. openFile decides whether a PDF opens in PDFViewerActivity or
 * another type opens in the system viewer through FileProvider. Without openFile the answer's data
 * is empty, and an HTTP error rejects the call with a message naming the URL.
 */
package io.ionic.starter.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;

import io.ionic.starter.Activities.PDFViewerActivity;
import io.ionic.starter.FileServer;
import io.ionic.starter.WebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

  @Test
  public void postWithDataAndHeadersSavesTheFileAndOpensThePdfViewer() throws Exception {
    WebApp app = new WebApp();
    try (FileServer server = new FileServer(200, FileServer.PDF)) {
      // No extension is given, yet the file is saved as report.pdf, so pdf applies when extension
      // is absent.
      JSObject options = new JSObject().put("url", server.url("/report")).put("filename", "report").put("openFile", true)
        .put("data", new JSObject().put("id", 7)).put("headers", new JSObject().put("Authorization", "Bearer t"))
        .put("downloadingLabel", "Saving");
      JSObject answer = app.answer(app.call("NativeUtils", "download", options));

      // Passing data turns the request into a POST whose body is that data as JSON, here {"id":7}.
      assertEquals("POST", server.method);
      assertEquals("{\"id\":7}", server.body);
      assertEquals("Bearer t", server.headers.getFirst("Authorization"));
      // The answer's data.filename holds the absolute path of the saved file.
      String path = answer.getJSObject("data").getString("filename");
      assertEquals(new File(app.activity.getExternalFilesDir(null), "report.pdf").getPath(), path);
      assertArrayEquals(FileServer.PDF, Files.readAllBytes(new File(path).toPath()));

      // The viewer gets the saved path, the name without its extension, the source URL and the
      // label, the same extras PDFViewerActivityTest replays.
      Intent viewer = shadowOf(app.activity).getNextStartedActivity();
      assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
      assertEquals(path, viewer.getStringExtra("file"));
      assertEquals("report", viewer.getStringExtra("name"));
      assertEquals(server.url("/report"), viewer.getStringExtra("url"));
      assertEquals("Saving", viewer.getStringExtra("downloadingLabel"));
    }
  }

  @Test
  public void getWithoutOpeningAnswersAnEmptyObject() throws Exception {
    WebApp app = new WebApp();
    try (FileServer server = new FileServer(200, "plain".getBytes(StandardCharsets.UTF_8))) {
      JSObject options = new JSObject().put("url", server.url("/notes")).put("filename", "notes").put("openFile", false);
      JSObject answer = app.answer(app.call("NativeUtils", "download", options));

      // With no data the request is a GET.
      assertEquals("GET", server.method);
      assertEquals("{}", answer.getJSObject("data").toString());
      // openFile set to false starts no activity.
      assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
  }

  @Test
  public void otherFilesOpenInTheSystemViewer() throws Exception {
    // Clears cached FileProvider roots so the URI built below and the one the plug-in built both
    // point into this test's files folder.
    WebApp.forgetFileProviderFolders();
    WebApp app = new WebApp();
    try (FileServer server = new FileServer(200, "plain".getBytes(StandardCharsets.UTF_8))) {
      JSObject options = new JSObject().put("url", server.url("/notes")).put("filename", "notes").put("extension", "txt").put("openFile", true);
      String path = app.answer(app.call("NativeUtils", "download", options)).getJSObject("data").getString("filename");

      Intent view = shadowOf(app.activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      // Shared through the app's FileProvider, typed by the requested extension.
      assertEquals(FileProvider.getUriForFile(app.activity, "io.ionic.starter.fileprovider", new File(path)), view.getData());
      assertEquals("content", view.getData().getScheme());
      // text/plain is derived from the txt extension.
      assertEquals("text/plain", view.getType());
      // The read grant lets the receiving app open the content URI.
      assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
  }

  @Test
  public void serverErrorRejectsTheCall() throws Exception {
    WebApp app = new WebApp();
    try (FileServer server = new FileServer(404, new byte[0])) {
      JSObject options = new JSObject().put("url", server.url("/missing")).put("filename", "missing");
      JSObject answer = app.answer(app.call("NativeUtils", "download", options));

      assertFalse(answer.getBool("success"));
      // The rejection message includes the request path, /missing here.
      assertTrue(answer.getJSObject("error").getString("message").contains("/missing"));
    }
  }
}
