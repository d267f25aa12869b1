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
   * start_date must be "year-month-day" digits, or parsing throws. The month goes into Calendar
   * unchanged and Calendar counts months from zero, so "2024-05-10" becomes June 10.
   */
  public static void addEvent(Context ctx, String event, String start_date, String end_date) {
    Calendar beginTime = Calendar.getInstance();
    String[] dates = start_date.split("-");
    beginTime.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]), 0, 0);
    Calendar endTime = Calendar.getInstance();
    // The end time is fixed here and does not come from end_date.
    endTime.set(2012, 0, 19, 8, 30);

    Intent intent = new Intent(Intent.ACTION_INSERT)
      .setData(CalendarContract.Events.CONTENT_URI)
      .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
      .putExtra(CalendarContract.Events.TITLE, event);
    // end_date only chooses between a timed event and an all-day one; its value is never read.
    if(end_date != null) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
    } else {
      intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
    }
    ctx.startActivity(intent);
  }
}
