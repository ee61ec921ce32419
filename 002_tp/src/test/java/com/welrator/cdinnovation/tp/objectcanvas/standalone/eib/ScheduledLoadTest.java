/*
 * Switches the default time zone to Europe/Berlin and builds a date-type ScheduledLoad from a
 * winter date. It then sets a summer date as starting date and time, and checks that both come
 * back equal despite the daylight-saving offset change. The previous zone is restored in finally.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/** A schedule keeps the date and time it was given. */
public class ScheduledLoadTest {

    @Test
    public void aDateAcrossTheDaylightSavingChangeIsKept() {
        TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Date winter = new GregorianCalendar(2024, 0, 15, 8, 0).getTime();
            Date summer = new GregorianCalendar(2024, 6, 15, 8, 0).getTime();
            ScheduledLoad load = new ScheduledLoad(ScheduledLoad.TYPE_DATE, winter, winter, null, 0);
            load.setStartingDate(summer);
            load.setTime(summer);
            assertEquals(summer, load.getStartingDate());
            assertEquals(summer, load.getTime());
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
