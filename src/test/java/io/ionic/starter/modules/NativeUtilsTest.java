/*
 * Covers three NativeUtils calls. calendarEvent opens the calendar's insert screen, scanQR goes
 * through QRActivity to the barcode scanner, and openMarket falls back from the market link to the
 * store web page. Each test posts calls through WebApp and reads the started intents from the
 * shadow activity. day() turns a millisecond extra back into a Calendar in the default time zone,
 * so dates compare by day.
 */
package io.ionic.starter.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.getcapacitor.JSObject;
import com.google.zxing.client.android.Intents;

import io.ionic.starter.Activities.QRActivity;
import io.ionic.starter.WebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

  private static Calendar day(Intent intent, String extra) {
    Calendar day = Calendar.getInstance();
    // A missing extra gives 0, the epoch, so a wrong key shows up as 1970 rather than as an
    // exception.
    day.setTimeInMillis(intent.getLongExtra(extra, 0));
    return day;
  }

  @Test
  public void calendarEventOpensTheInsertScreen() throws Exception {
    WebApp app = new WebApp();
    // Dates are plain year-month-day strings: start 2024-05-10 becomes a begin time on May 10, and
    // end 2024-05-12 becomes an end time on May 12.
    JSObject options = new JSObject().put("event", "Checkup").put("start", "2024-05-10").put("end", "2024-05-12");
    assertTrue(app.answer(app.call("NativeUtils", "calendarEvent", options)).getBool("success"));
    Intent insert = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, insert.getAction());
    assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
    assertEquals("Checkup", insert.getStringExtra(CalendarContract.Events.TITLE));
    Calendar begin = day(insert, CalendarContract.EXTRA_EVENT_BEGIN_TIME);
    assertEquals(2024, begin.get(Calendar.YEAR));
    assertEquals(Calendar.MAY, begin.get(Calendar.MONTH));
    assertEquals(10, begin.get(Calendar.DAY_OF_MONTH));
    Calendar end = day(insert, CalendarContract.EXTRA_EVENT_END_TIME);
    assertEquals(Calendar.MAY, end.get(Calendar.MONTH));
    assertEquals(12, end.get(Calendar.DAY_OF_MONTH));
    // An event with an end date is not marked all-day.
    assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));

    // In org.json, put with null removes the key, so this call has no end and becomes an all-day
    // event with no end-time extra.
    app.answer(app.call("NativeUtils", "calendarEvent", options.put("end", null)));
    insert = shadowOf(app.activity).getNextStartedActivity();
    assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));

    // A missing start and an unparseable start both reject with the same message. options.put
    // changes options itself, so the second case still has its event and no end.
    for (JSObject bad : new JSObject[] {new JSObject().put("event", "Checkup"), options.put("start", "soon")}) {
      JSObject answer = app.answer(app.call("NativeUtils", "calendarEvent", bad));
      assertEquals("Calendar not available", answer.getJSObject("error").getString("message"));
    }
  }

  /** QRActivity as the scanQR call starts it. */
  private static QRActivity startedQR(WebApp app) {
    // Builds QRActivity from the intent that scanQR started on the main activity.
    return Robolectric.buildActivity(QRActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
  }

  @Test
  public void scanQRAnswersTheScannedCode() throws Exception {
    WebApp app = new WebApp();
    String call = app.call("NativeUtils", "scanQR", new JSObject());
    QRActivity qr = startedQR(app);
    Intent scanner = shadowOf(qr).getNextStartedActivityForResult().intent;
    // The scanner is limited to QR codes, with the beep turned off and the barcode image
    // requested.
    assertEquals("QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS));
    assertFalse(scanner.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
    assertTrue(scanner.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false));

    // The scanner's RESULT extra becomes data.data in the answer, and QRActivity finishes after
    // passing it on.
    shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "ticket-42"));
    assertEquals("ticket-42", app.answer(call).getJSObject("data").getString("data"));
    assertTrue(qr.isFinishing());

    call = app.call("NativeUtils", "scanQR", new JSObject());
    qr = startedQR(app);
    // A cancelled scan rejects the call and still finishes QRActivity.
    shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    assertFalse(app.answer(call).getBool("success"));
    assertTrue(qr.isFinishing());
  }

  @Test
  public void openMarketFallsBackToTheStorePage() throws Exception {
    WebApp app = new WebApp();
    assertTrue(app.answer(app.call("NativeUtils", "openMarket", new JSObject())).getBool("success"));
    // The first attempt uses a market link for the app's own package.
    assertEquals(Uri.parse("market://details?id=io.ionic.starter"), shadowOf(app.activity).getNextStartedActivity().getData());

    // Without a store app the market link cannot start.
    shadowOf(app.activity.getApplication()).checkActivities(true);
    // checkActivities makes startActivity throw for intents nothing resolves, so the market link
    // fails. The web-page fallback starts only because an app is installed for it.
    Uri page = Uri.parse("https://play.google.com/store/apps/details?id=io.ionic.starter");
    app.installAppFor(new Intent(Intent.ACTION_VIEW, page));
    assertTrue(app.answer(app.call("NativeUtils", "openMarket", new JSObject())).getBool("success"));
    assertEquals(page, shadowOf(app.activity).getNextStartedActivity().getData());
  }
}
