/*
 * Runs a download through FileDownloader into a FileInfo, then either reports at once or opens the
 * file with FileResolver. Results go back through the two Callback methods: runJSObject with a
 * null error on success, and run with "false" and a non-null message on any failure.
 */
package io.ionic.starter.Helpers;

import android.app.DownloadManager;
import android.content.Context;

import com.getcapacitor.JSObject;

import java.io.File;

public class Utils {

  public static void downloadFile(Context ctx, String url, String name, String extension, JSObject body, JSObject headers, boolean openFile, String label, Callback callback) {
    // The path stays empty until the download callback fills it.
    FileInfo file = new FileInfo("", name, extension);
    // DOWNLOAD FILE...
    FileDownloader.DownloadFile(ctx, url, name, body, headers, new Callback() { // Cuando termine de descargar el archivo...
      @Override
      public void run(String result, String error) {
        if(error == null) {
          file.path = result;
          // Without openFile the result is an empty object, with no filename.
          if(!openFile) { callback.runJSObject(new JSObject(), null); return; }
          try {
            // Errors from opening the file, such as no app for its type, are reported through run.
            FileResolver.resolve(ctx, file, url, body, headers, label);
            JSObject returndata = new JSObject();
            returndata.put("filename", file.path);
            callback.runJSObject(returndata, null);
          } catch(Exception e) {
            callback.run("false", (e.getMessage() != null) ? e.getMessage() : e.toString());
          }
        } else {
          callback.run("false", error);
        }
      }
    });
  }

  /**
   * Lists a file that already exists in the system Downloads app as a PDF; url and name are not
   * used.
   */
  public static void downloadInDownloads(Context ctx, String url, String name, FileInfo file) {
    DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    final File localFile = new File(file.path);
    downloadManager.addCompletedDownload(file.filename, file.filename,
      true, "application/pdf", file.path, localFile.length(), true);
  }
}
