/*
 * Checks FormatUtils' conversion of minute counts, clock times, dates, date-times and rupee prices
 * into the text the screens show. It also checks that null input gives "" and that input it cannot
 * parse comes back unchanged.
 */
package com.vellaza.baselib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void formatsWhatTheScreensShow() {
        // 90 minutes splits into 1 hour and 30 minutes; a single hour takes "hr" while the minutes
        // take "mins".
        assertEquals("1 hr 30 mins", FormatUtils.formatDuration(90));
        // A whole number of hours drops the minutes part entirely and uses the plural "hrs".
        assertEquals("2 hrs", FormatUtils.formatDuration(120));
        assertEquals("45 mins", FormatUtils.formatDuration(45));
        assertEquals("", FormatUtils.formatDuration(null));

        // A 24-hour "HH:mm" value becomes 12-hour time with AM/PM, so 14:30 becomes 2:30 PM.
        assertEquals("2:30 PM", FormatUtils.formatTime("14:30"));
        // Seconds are accepted and dropped, and the hour loses its leading zero.
        assertEquals("9:05 AM", FormatUtils.formatTime("09:05:00"));
        // A full ISO date-time is accepted too, and hour 0 shows as 12 AM.
        assertEquals("12:00 AM", FormatUtils.formatTime("2026-12-18T00:00:00"));

        assertEquals("18-12-2026", FormatUtils.formatDate("2026-12-18"));
        assertEquals("18-12-2026 2:30 PM", FormatUtils.formatDateTime("2026-12-18T14:30:00"));

        // A whole amount gets thousands grouping and no decimals; a fractional one is padded to
        // two decimals, so 99.5 becomes 99.50.
        assertEquals("\u20B9 1,200", FormatUtils.formatPrice("1200"));
        assertEquals("\u20B9 99.50", FormatUtils.formatPrice("99.5"));

        assertEquals("", FormatUtils.formatTime(null));
        assertEquals("", FormatUtils.formatDate(null));
        assertEquals("", FormatUtils.formatPrice(null));
        assertEquals("soon", FormatUtils.formatTime("soon"));
        // A date with a valid shape but an impossible month and day still counts as unparseable
        // and is returned as given.
        assertEquals("2026-13-40", FormatUtils.formatDate("2026-13-40"));
        assertEquals("yesterday", FormatUtils.formatDateTime("yesterday"));
        assertEquals("free", FormatUtils.formatPrice("free"));
    }
}
