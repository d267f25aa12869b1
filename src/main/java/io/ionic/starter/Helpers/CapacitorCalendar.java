package io.ionic.starter.Helpers;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Calendar;

public class CapacitorCalendar {

  public static void addEvent(Context ctx, String event, String start_date) {
    addEvent(ctx, event, start_date, null);
  }

  /**
   * start_date and end_date must be "year-month-day" digits, or parsing throws.
   */
  public static void addEvent(Context ctx, String event, String start_date, String end_date) {
    Calendar beginTime = toCalendar(start_date);

    Intent intent = new Intent(Intent.ACTION_INSERT)
      .setData(CalendarContract.Events.CONTENT_URI)
      .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
      .putExtra(CalendarContract.Events.TITLE, event);
    // With end_date the event ends on that day; without it, it is an all-day event.
    if(end_date != null) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toCalendar(end_date).getTimeInMillis());
    } else {
      intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
    }
    ctx.startActivity(intent);
  }

  // Calendar counts months from zero.
  private static Calendar toCalendar(String date) {
    Calendar time = Calendar.getInstance();
    String[] dates = date.split("-");
    time.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]), 0, 0);
    return time;
  }
}
