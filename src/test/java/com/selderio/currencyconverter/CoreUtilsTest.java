/*
 * Robolectric tests for the shared utility classes, run against the test application context. One
 * test checks date parsing and formatting, the fixed-offset calendar and the relative-time text.
 * It pins the default time zone so the result does not depend on the hour of the run. Another
 * writes and reads an internal file, reads a missing asset and fetches a URL from the local rate
 * service started through AppHost. The last checks that SharedPreferencesUitils values outlive the
 * instance that saved them, and what it returns for missing keys.
 */
package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.IOUtils;
import com.selderio.core.utils.SharedPreferencesUitils;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core utils library: dates, internal files and shared preferences. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesConvertBothWaysAndRecentTimeReadsAsText() {
        Date date = CommonUtils.convertString2Date("20140522", CommonUtils.DATE_FORMAT_BIZ);
        assertEquals("22/05/2014", CommonUtils.convertDate2String(date, CommonUtils.DATE_FORMAT));
        // Text that does not parse gives null instead of throwing, and a null date formats to
        // null.
        assertNull(CommonUtils.convertString2Date("not a date", CommonUtils.DATE_FORMAT_BIZ));
        assertNull(CommonUtils.convertDate2String(null, CommonUtils.DATE_FORMAT));
        // The raw offset shows this calendar is seven hours ahead of UTC whatever the machine's
        // own zone is.
        assertEquals(7 * 3600000, CommonUtils.getCurrentTimeOfHanoi().getTimeZone().getRawOffset());

        // generateRecentTime reads the text as UTC, shifted by the local offset. A zone
        // where it is about noon now keeps "minutes ago" and "hours ago" on today at any hour.
        TimeZone saved = TimeZone.getDefault();
        // Worked case: if the run starts at 15:xx UTC, hourUtc is 15 and the zone is UTC-3, so
        // local time is about noon.
        int hourUtc = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((12 - hourUtc) * 3600000, "Noon"));
        try {
            // Each string is built as now minus the offset, which generateRecentTime reads back as
            // UTC plus the offset. Formatting drops milliseconds and can move the parsed time up
            // to 999 ms later, so the extra second keeps the gap above five whole minutes.
            long offset = TimeZone.getDefault().getRawOffset();
            String format = "yyyy-MM-dd HH:mm:ss";
            assertEquals("5 minutes ago", CommonUtils.generateRecentTime(
                    CommonUtils.convertDate2String(new Date(System.currentTimeMillis() - 5 * 60000 - offset - 1000), format), format));
            assertEquals("2 hours ago", CommonUtils.generateRecentTime(
                    CommonUtils.convertDate2String(new Date(System.currentTimeMillis() - 2 * 3600000 - offset - 1000), format), format));
            Calendar old = Calendar.getInstance();
            old.set(2014, Calendar.MAY, 22, 18, 17, 0);
            // A time on an earlier day is shown as clock time followed by a short day/month/year
            // date instead of a relative phrase.
            assertEquals("18:17 22/05/14", CommonUtils.generateRecentTime(
                    CommonUtils.convertDate2String(new Date(old.getTimeInMillis() - offset), format), format));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void filesAssetsAndUrlsAreRead() throws Exception {
        assertTrue(IOUtils.saveFileToInternal(context, "rates.txt", "EUR\n0.92"));
        // The line break is lost on reading, so "EUR\n0.92" comes back as "EUR0.92" with the lines
        // joined without separators.
        assertEquals("EUR0.92", IOUtils.readFileFromInternal(context, "rates.txt"));
        // A file that was never written reads as an empty string instead of null or an exception.
        assertEquals("", IOUtils.readFileFromInternal(context, "missing.txt"));
        assertNull(IOUtils.getContentFromAsset("missing.html", context));

        AppHost.startService();
        // The reply from the local service must begin as a JSON object whose status is success.
        String url = System.getProperty("service.url") + "/api/currencyconverter/currency_rate.php?timestamp=1765843200";
        assertTrue(IOUtils.getFileContentFromUrl(url).startsWith("{\"status\":\"success\""));
        // Nothing listens on port 1 of the loopback address, and the failed fetch comes back as an
        // empty string.
        assertEquals("", IOUtils.getFileContentFromUrl("http://127.0.0.1:1/none"));
    }

    @Test
    public void stringsAndBooleansAreSavedAndReadBack() {
        SharedPreferencesUitils prefs = new SharedPreferencesUitils(context);
        prefs.saveString("base", "EUR");
        prefs.saveBoolean("firstRun", true);
        // A second instance over the same context reads what the first saved, which shows the
        // values are persisted and not just held in the object.
        SharedPreferencesUitils reopened = new SharedPreferencesUitils(context);
        assertEquals("EUR", reopened.getString("base"));
        assertTrue(reopened.getBoolean("firstRun"));
        // A missing key gives an empty string, the supplied default, or false for a boolean.
        assertEquals("", reopened.getString("missing"));
        assertEquals("USD", reopened.getString("missing", "USD"));
        assertFalse(reopened.getBoolean("missing"));
        // The constructor with a name opens a separate store, where the key saved in the default
        // store is absent.
        assertEquals("", new SharedPreferencesUitils(context, "other").getString("base"));
    }
}
