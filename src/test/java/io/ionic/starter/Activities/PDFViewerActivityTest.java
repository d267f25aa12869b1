/*
 * Checks PDFViewerActivity as FileResolver launches it for a PDF saved in the app's external files
 * folder. It covers the title and page count shown, the download button listing the file with
 * DownloadManager once storage permission is held, back finishing the activity, and a denied
 * permission listing nothing. open() writes FileServer.PDF to disk and replays the intent
 * FileResolver started. The @Before step first clears FileProvider's cached folders.
 */
package io.ionic.starter.Activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import io.ionic.starter.FileServer;
import io.ionic.starter.Helpers.FileInfo;
import io.ionic.starter.Helpers.FileResolver;
import io.ionic.starter.R;
import io.ionic.starter.WebApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {

  /**
   * Set by open() so assertions can compare the saved path with the path DownloadManager records.
   */
  private File pdf;

  @Before
  public void forgetFoldersOfEarlierTests() throws Exception {
    // FileProvider caches each authority's folder roots for the whole process. Clearing them keeps
    // roots built for an earlier test's files folder from being used for this one.
    WebApp.forgetFileProviderFolders();
  }

  /** The viewer as FileResolver starts it for a saved PDF. */
  private PDFViewerActivity open() throws Exception {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    pdf = new File(caller.getExternalFilesDir(null), "Report 1.pdf");
    Files.write(pdf.toPath(), FileServer.PDF);
    // "Saving" is the label the viewer later shows as a toast when the download button is clicked,
    // which the first test checks.
    FileResolver.resolve(caller, new FileInfo(pdf.getPath(), pdf.getName(), "pdf"), "https://files.example/report", null, null, "Saving");
    // getNextStartedActivity returns the intent FileResolver started, so the viewer is built with
    // exactly the extras a real launch carries.
    return Robolectric.buildActivity(PDFViewerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
  }

  private static ShadowDownloadManager downloads(Context context) {
    return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
  }

  @Test
  public void showsThePdfAndListsItInDownloadsOnceAllowed() throws Exception {
    PDFViewerActivity viewer = open();
    assertEquals("Report 1", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
    // The count comes from the two /Type /Page objects in FileServer.PDF. The /Type /Pages tree
    // object is not counted, because the pattern rejects a letter after Page.
    assertEquals("PDF document, 2 pages", ((TextView) viewer.findViewById(R.id.pdfView)).getText().toString());

    viewer.findViewById(R.id.download).performClick();
    // Runs queued main-looper work so the download registration has finished before the completed
    // downloads are counted.
    WebApp.idle();
    assertEquals(1, downloads(viewer).getCompletedDownloadsCount());
    assertEquals(pdf.getPath(), downloads(viewer).getCompletedDownload(0).getPath());
    assertEquals("Saving", ShadowToast.getTextOfLatestToast());

    viewer.findViewById(R.id.back).performClick();
    assertTrue(viewer.isFinishing());
  }

  @Test
  public void deniedPermissionListsNothing() throws Exception {
    PDFViewerActivity viewer = open();
    // The app does not hold the permission yet, so the click asks for it.
    shadowOf(viewer.getPackageManager()).getInternalMutablePackageInfo(viewer.getPackageName()).requestedPermissions = new String[0];
    viewer.findViewById(R.id.download).performClick();
    assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);

    // Delivers a denial as if the user refused the dialog, after which no download may be
    // registered.
    viewer.onRequestPermissionsResult(101, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(0, downloads(viewer).getCompletedDownloadsCount());
  }
}
