package de.torralix.fleetbutler.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers: ISO 8601 text for requests, ranges, the end of a recommended booking, and the
 * export of a downloaded calendar event.
 */
public class CalendarHelper {

    private static final String TAG = "CalendarHelper";

    /**
     * The calendar's time as ISO 8601 with milliseconds and offset, e.g.
     * 2025-05-01T10:00:00.000+02:00, in the calendar's own time zone.
     */
    public static String getISO8601String(Calendar calendar) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * True when the date lies between from and until, both included. Any null gives false.
     */
    public static boolean isWithinRange(Calendar date, Calendar from, Calendar until) {
        if (date == null || from == null || until == null) {
            return false;
        }
        return !date.before(from) && !date.after(until);
    }

    /**
     * The end of a booking that starts at from (or now, if from is missing or past) and lasts the
     * selected team's suggested booking duration.
     */
    public static Calendar getSuitableRecommendedCarAvailableUntil(Calendar from) {
        final Calendar now = Calendar.getInstance();
        final Calendar until = (from != null && from.after(now)) ? (Calendar) from.clone() : now;
        until.add(Calendar.SECOND, TeamHelper.getSuggestedBookingDuration());
        return until;
    }

    /**
     * Whole days passed since the given time in milliseconds.
     */
    public static long daysPassed(long timeInMillis) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - timeInMillis);
    }

    /**
     * Hands a downloaded .ics file to the calendar app. Without an app that takes it nothing
     * happens.
     */
    public static void exportToSystemCalendar(Context context, File calendarEvent) {
        final Uri uri = DownloadHelper.getFileUri(context, calendarEvent);
        if (uri == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/calendar");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app to import the calendar event", e);
        }
    }
}
