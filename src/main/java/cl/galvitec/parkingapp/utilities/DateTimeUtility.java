package cl.galvitec.parkingapp.utilities;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the offline flow. Raw timestamps (EntryVehicle entryDate/exitDate, the
 * pending_transactions entry_date and the uploaded transactions) are the text of
 * java.util.Date.toString(), "EEE MMM dd HH:mm:ss zzz yyyy" in English; display values are
 * dd/MM/yyyy dates and HH:mm hours.
 */
public class DateTimeUtility {

    private final static String TAG = DateTimeUtility.class.getSimpleName();

    /**
     * Format of Date.toString(), which is what getCurrentDateString and the block times return and
     * what ChargeUtility passes back as an exit time.
     */
    private final static String RAW_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    private final static String DISPLAY_DATE_FORMAT = "dd/MM/yyyy";
    private final static String DISPLAY_HOUR_FORMAT = "HH:mm";

    /**
     * RAW_DATE_FORMAT without the zone, for a zone name the parser does not know.
     */
    private final static String RAW_DATE_FORMAT_WITHOUT_ZONE = "EEE MMM dd HH:mm:ss yyyy";

    /**
     * Current moment as Date.toString() text, e.g. "Tue Mar 05 14:07:31 CLT 2024".
     */
    public static String getCurrentDateString() {
        return new Date().toString();
    }

    public static Calendar getCurrentDateCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Today as dd/MM/yyyy.
     */
    public static String getCurrentDateSimpleFormat() {
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The given day as dd/MM/yyyy.
     */
    public static String getCurrentDateSimpleFormatString(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Current time as HH:mm.
     */
    public static String getCurrentHour() {
        return new SimpleDateFormat(DISPLAY_HOUR_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Joins an hour and a minute given as numbers in text into HH:mm: "14" and "5" give "14:05".
     */
    public static String getCurrentHourFormatted(String hour, String minute) {
        try {
            return String.format(Locale.US, "%02d:%02d", Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()));
        } catch (RuntimeException e) {
            Log.e(TAG, "Invalid hour: " + hour + ":" + minute);
            return hour + ":" + minute;
        }
    }

    /**
     * Reads a raw timestamp (Date.toString() text). Text that
     * cannot be read gives the current moment, so a bad date never stops the flow.
     */
    public static Calendar convertStringToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = parseDate(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        } else {
            Log.e(TAG, "Unreadable date: " + date);
        }
        return calendar;
    }

    /**
     * Start of the current charging block: today at blockStartTime ("HH:mm"), as Date.toString()
     * text. Without a readable start time it returns the current moment.
     */
    public static String getCurrentBlockStartTime(String blockStartTime) {
        Calendar start = getCurrentDateCalendar();
        if (!setTimeOfDay(start, blockStartTime)) {
            return getCurrentDateString();
        }
        return start.getTime().toString();
    }

    /**
     * End of the charging block that contains the given moment, as Date.toString() text; offline
     * charging stops there. The block is "HH:mm" to "HH:mm" on the day of currentDate. An end at
     * or before the start is a block that runs past midnight (and "00:00" to "00:00" a whole day):
     * once the start has passed, the end is on the next day. Without a readable end time it
     * returns currentDate itself, so nothing is cut.
     */
    public static String getCurrentBlockEndTime(String blockStartTime, String blockEndTime, Calendar currentDate) {
        Calendar end = (Calendar) currentDate.clone();
        if (!setTimeOfDay(end, blockEndTime)) {
            return currentDate.getTime().toString();
        }
        Calendar start = (Calendar) currentDate.clone();
        if (setTimeOfDay(start, blockStartTime) && !end.after(start) && !currentDate.before(start)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return end.getTime().toString();
    }

    /**
     * The earlier of two raw timestamps. ChargeUtility passes the exit moment and the block end,
     * so the result is when charging stops.
     */
    public static Calendar getMinDate(String firstDate, String secondDate) {
        Calendar first = convertStringToCalendar(firstDate);
        Calendar second = convertStringToCalendar(secondDate);
        return first.after(second) ? second : first;
    }

    /**
     * Whole minutes from entryDate to exitDate (raw timestamps), seconds dropped. An exit before
     * the entry, e.g. an entry made after the block end, gives 0.
     */
    public static int getTotalMinutesService(String entryDate, String exitDate) {
        long entry = convertStringToCalendar(entryDate).getTimeInMillis();
        long exit = convertStringToCalendar(exitDate).getTimeInMillis();
        long minutes = (exit - entry) / (60 * 1000);
        return (int) Math.max(minutes, 0);
    }

    /**
     * Stay length for receipts and the search detail: 45 gives "45 min", 125 gives "2 h 05 min".
     */
    public static String getTotalTimeServiceFormat(int totalMinutes) {
        if (totalMinutes < 60) {
            return totalMinutes + " min";
        }
        return String.format(Locale.US, "%d h %02d min", totalMinutes / 60, totalMinutes % 60);
    }

    private static Date parseDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String text = date.trim();
        try {
            return new SimpleDateFormat(RAW_DATE_FORMAT, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            // Falls through to the zone-less form.
        }
        // A zone name the parser does not know is dropped and the time read in the local zone.
        String[] parts = text.split("\\s+");
        if (parts.length == 6) {
            String withoutZone = parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3] + " " + parts[5];
            try {
                return new SimpleDateFormat(RAW_DATE_FORMAT_WITHOUT_ZONE, Locale.ENGLISH).parse(withoutZone);
            } catch (ParseException e) {
                // Unreadable.
            }
        }
        return null;
    }

    /**
     * Sets the hour and minute of the calendar from "HH:mm" (or "HH:mm:ss") text, with seconds
     * at zero. Returns false, leaving the calendar untouched, when the text cannot be read.
     */
    private static boolean setTimeOfDay(Calendar calendar, String time) {
        if (time == null) {
            return false;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return false;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return false;
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return true;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid block time: " + time);
            return false;
        }
    }
}
