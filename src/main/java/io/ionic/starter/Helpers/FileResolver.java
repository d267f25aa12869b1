/*
 * Opens a downloaded file or a web page. resolve sends a file whose extension is "pdf" or
 * "application/pdf" to the in-app PDFViewerActivity, and anything else to another app through a
 * FileProvider URI. openWeb either hands the URL to an outside browser or opens the in-app
 * BrowserActivity. The in-app paths pass part of their data through static fields of the target
 * activity; these are set just before startActivity and overwrite the previous value.
 */
package io.ionic.starter.Helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;

import io.ionic.starter.Activities.BrowserActivity;
import io.ionic.starter.Activities.PDFViewerActivity;

import java.io.File;
import java.net.URLConnection;

public class FileResolver {

  public static void resolve(Context ctx, FileInfo file, String url, JSObject body, JSObject headers, String label) {
    String extension = file.extension;
    // Matching is exact, so "PDF" goes to the default app.
    if("pdf".equals(extension) || "application/pdf".equals(extension)) {
      FileResolver.viewPDF(ctx, file, url, body, headers, label);
    } else {
      FileResolver.withDefaultApp(ctx, file);
    }
  }

  private static void withDefaultApp(Context ctx, FileInfo file) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    File archivoDescargado = new File(file.path);
    // Saved files always end in ".pdf", so the mime type is guessed from the requested extension.
    String mimeType = URLConnection.guessContentTypeFromName(file.filename + "." + file.extension);
    // Other apps can only read the file through the app's FileProvider.
    Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", archivoDescargado);
    intent.setDataAndType(uri, mimeType);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    ctx.startActivity(intent);
  }

  private static void viewPDF(Context ctx, FileInfo file, String url, JSObject body, JSObject headers, String label) {
    Intent intent = new Intent(ctx, PDFViewerActivity.class);
    intent.putExtra("file", file.path);
    // replace drops every ".pdf", so "report.pdf" becomes "report".
    intent.putExtra("name", file.filename.replace(".pdf", ""));
    intent.putExtra("url", url);
    intent.putExtra("downloadingLabel", label);
    PDFViewerActivity.file = file;
    ctx.startActivity(intent);
  }

  public static void openWeb(Context ctx, String title, String url, boolean external, String label, JSObject headers) {
    if(external) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // NEW_TASK lets this start from a non-activity context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Intent chooser = Intent.createChooser(intent, "Choose Your Browser");
      // The chooser is started only when some app can handle the URL; otherwise the plain intent
      // is started.
      if(intent.resolveActivity(ctx.getPackageManager()) != null) {
        ctx.startActivity(chooser);
      } else {
        ctx.startActivity(intent);
      }
    } else {
      Intent intent = new Intent(ctx, BrowserActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("title", title);
      intent.putExtra("downloadingLabel", label);
      BrowserActivity.headers = headers;
      ctx.startActivity(intent);
    }
  }
}
