/*
 * Checks BaseSpirit.daysBetween against java.time's day count, with both Calendars built from the
 * same parsed dates.
 */
package raltafen.widget.spiritofchristmas;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DaysBetweenTest {

    /**
     * Calendar months start at zero, hence getMonthValue() - 1, so "2022-01-31" becomes month 0,
     * day 31.
     */
    private static void assertDays(String from, String to) {
        LocalDate start = LocalDate.parse(from);
        LocalDate end = LocalDate.parse(to);
        Calendar startDate = new GregorianCalendar(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        Calendar endDate = new GregorianCalendar(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        assertEquals(from + " to " + to, ChronoUnit.DAYS.between(start, end), BaseSpirit.daysBetween(startDate, endDate));
    }

    @Test
    public void countsCalendarDaysFromMonthEndsAndEarlyDays() {
        // Each pair starts on a month's last day or early in a month and crosses month ends. The
        // third pair spans years, including the leap day of 2020.
        assertDays("2022-01-31", "2022-11-10");
        assertDays("2021-08-31", "2021-12-21");
        assertDays("2019-10-30", "2022-06-01");
        assertDays("2022-03-02", "2022-09-15");
    }
}
