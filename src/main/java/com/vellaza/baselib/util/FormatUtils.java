package com.vellaza.baselib.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's values (minutes, "HH:mm[:ss]" times, "yyyy-MM-dd" dates,
 * "yyyy-MM-dd'T'HH:mm:ss" date-times, prices) into display text. A null value gives "" and a
 * value that does not parse is returned as it came.
 */
public class FormatUtils {

    private static Context appContext;

    /**
     * Keeps the application context that showToast uses; BaseActivity sets it.
     */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 90 gives "1 hr 30 mins", 60 "1 hr", 45 "45 mins".
     */
    public static String formatDuration(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        int hours = minutes / 60;
        int mins = minutes % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(hours == 1 ? " hr" : " hrs");
        }
        if (mins > 0 || hours == 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(mins).append(mins == 1 ? " min" : " mins");
        }
        return text.toString();
    }

    /**
     * "14:30" or "14:30:00" gives "2:30 PM". A date-time gives the time of its time part.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String timePart = time.substring(time.indexOf('T') + 1);
        return reformat(time, timePart, "HH:mm", "h:mm a");
    }

    /**
     * "2026-12-18" gives "18-12-2026", the form the booking form shows its date in.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        return reformat(date, date, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    /**
     * "2026-12-18T14:30:00" gives "18-12-2026 2:30 PM".
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        return reformat(dateTime, dateTime, "yyyy-MM-dd'T'HH:mm", "dd-MM-yyyy h:mm a");
    }

    /**
     * "1200" gives "₹ 1,200" and "99.5" gives "₹ 99.50".
     */
    public static String formatPrice(String price) {
        if (price == null) {
            return "";
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            return price;
        }
        String pattern = amount.stripTrailingZeros().scale() <= 0 ? "#,##0" : "#,##0.00";
        return "\u20B9 " + new DecimalFormat(pattern).format(amount);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void showToast(String message) {
        if (appContext != null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the start of text with the input pattern (anything after it is ignored) and formats
     * it with the output pattern; gives original when it does not parse.
     */
    private static String reformat(String original, String text, String inputPattern, String outputPattern) {
        SimpleDateFormat input = new SimpleDateFormat(inputPattern, Locale.US);
        input.setLenient(false);
        try {
            Date parsed = input.parse(text);
            return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return original;
        }
    }
}
