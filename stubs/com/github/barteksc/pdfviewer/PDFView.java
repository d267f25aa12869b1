/*
 * Stand-in for the android-pdf-viewer renderer, whose native pdfium does not load on the JVM:
 * instead of drawing pages, load() reads the document and shows a plain placeholder with its page
 * count, taken from the document's page objects. Only what this app calls is here.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The library's PDFView is a RelativeLayout drawing pages; here it is a TextView.
 */
public class PDFView extends TextView {

  private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

  public PDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Configurator fromUri(Uri uri) {
    return new Configurator(uri);
  }

  public class Configurator {
    private final Uri uri;

    private Configurator(Uri uri) {
      this.uri = uri;
    }

    public void load() {
      try (InputStream input = getContext().getContentResolver().openInputStream(uri)) {
        String document = new String(input.readAllBytes(), StandardCharsets.ISO_8859_1);
        int pages = 0;
        for (Matcher page = PAGE_OBJECT.matcher(document); page.find(); ) {
          pages++;
        }
        setText("PDF document, " + pages + (pages == 1 ? " page" : " pages"));
      } catch (Exception e) {
        Log.e("PDFView", "load error", e);
      }
    }
  }
}
