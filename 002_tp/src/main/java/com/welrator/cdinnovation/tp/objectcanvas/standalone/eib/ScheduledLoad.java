/*
 * Holds one scheduled action for a load: a trigger type, a weekday bit mask, an SR/SS relation, a
 * starting date and a time of day kept as epoch millis, the load definition and index, a value and
 * an enabled flag. Each millis value is stored together with the default zone's offset recorded
 * when it was set. normalize shifts the millis whenever the current default zone gives a different
 * offset, so date and time keep their wall-clock reading. The date and time getters, compareTo,
 * equals and clone all normalize before reading those fields. The display methods turn the fields
 * into short strings.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import com.welrator.cdinnovation.tp.objectcanvas.standalone.LoadDefWrapper;
import com.welrator.eib.LoadDefIface;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Serializable, which Java RMI needs for the ScheduledLoad values returned by DeviceProjectIface
 * methods.
 */
public class ScheduledLoad implements Serializable, Comparable {
    // make all your Serializable classes have a serialVersionUID
    // in order to enhance the possibility of being able to
    // evolve your application.
    private static final long serialVersionUID = 3970301838235732656L;
    /**
     * These static formatters are shared by every instance; getDisplayTime sets the time
     * formatter's zone, and that zone then applies to every later use.
     */
    public static DateFormat TRIGER_DATE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");
    public static DateFormat TRIGER_DATE_TIME_FORMAT = new SimpleDateFormat("HH:mm");
    // triggers
    public final static int TYPE_DATE = 0x01;
    public final static int TYPE_DAYLY = 0x02;
    public final static int TYPE_WEEKLY = 0x03;
    // weekdays
    public final static int WD_Mon = 0x01;
    /**
     * Each day has its own bit, so a set of days is an OR of them; e.g. Mon|Wed|Fri is
     * 0x01|0x04|0x10 = 0x15, which getDisplayDays shows as Mo,We,Fr.
     */
    public final static int WD_Tue = 0x02;
    public final static int WD_Wed = 0x04;
    public final static int WD_Thu = 0x08;
    public final static int WD_Fri = 0x10;
    public final static int WD_Sat = 0x20;
    public final static int WD_Sun = 0x40;
    /**
     * Values for timeRelatedToSrSs; the four non-independent ones make getDisplayTime prefix the
     * time with SR-, SR+, SS- or SS+.
     */
    public final static int SR_SS_INDEPENDENT = 10;
    public final static int SR_BEFORE = 11;
    public final static int SR_AFTER = 12;
    public final static int SS_BEFORE = 13;
    public final static int SS_AFTER = 14;
    public final static String DISPLAY_CHOICE_OPEN = "Open";
    public final static String DISPLAY_CHOICE_CLOSE = "Close";
    public final static String DISPLAY_CHOICE_ON = "ON";
    public final static String DISPLAY_CHOICE_OFF = "OFF";
    public final static String DISPLAY_CHOICE_UP = "Up";
    public final static String DISPLAY_CHOICE_DOWN = "Down";
    public final static String DISPLAY_CHOICE_ENABLE = "Enable";
    public final static String DISPLAY_CHOICE_DISABLE = "Disable";
    public final static String DISPLAY_CHOICE_STOP = "Stop";
    public final static String DISPLAY_CHOICE_START = "Start";
    public final static String BEFORE_SS_TEXT = "SS-";
    public final static String BEFORE_SR_TEXT = "SR-";
    public final static String AFTER_SR_TEXT = "SR+";
    public final static String AFTER_SS_TEXT = "SS+";
    // real fields;
    protected int weekdays = 0;
    protected int type = TYPE_DATE;
    protected int timeRelatedToSrSs = SR_SS_INDEPENDENT;
    // default time zone offsets at the time the values were last set or normalized
    protected int startingDateTimeZoneOffset = 0;
    protected int timeTimeZoneOffset = 0;
    /**
     * startingDateL supplies the calendar date and timeL the time of day, as
     * getStartingDateAndTime combines them.
     */
    protected long startingDateL;
    protected long timeL;
    protected int loadIndex;
    protected LoadDefWrapper loadDef;
    protected boolean enabled = false;
    /**
     * May be null; getDisplayValue then returns an empty string, and compareTo puts null before
     * any non-null value.
     */
    protected Number value;

    /**
     * Orders by type, weekdays, SR/SS relation, starting date, time, load index, load definition,
     * value and then enabled. A null argument sorts before this object, and an object of another
     * class always compares greater. Both sides are normalized first, which may change their
     * stored millis.
     */
    public int compareTo(Object other) {
        if (other == null) {
            return 1;
        }
        if (other == this) {
            return 0;
        }
        this.normalize();
        if (other instanceof ScheduledLoad) {
            ScheduledLoad obj = (ScheduledLoad) other;
            obj.normalize();
            if (this.type > obj.type) {
                return 1;
            } else if (this.type < obj.type) {
                return -1;
            }
            if (this.weekdays > obj.weekdays) {
                return 1;
            } else if (this.weekdays < obj.weekdays) {
                return -1;
            }
            if (this.timeRelatedToSrSs > obj.timeRelatedToSrSs) {
                return 1;
            } else if (this.timeRelatedToSrSs < obj.timeRelatedToSrSs) {
                return -1;
            }
            if (this.startingDateL > obj.startingDateL) {
                return 1;
            } else if (this.startingDateL < obj.startingDateL) {
                return -1;
            }
            if (this.timeL > obj.timeL) {
                return 1;
            } else if (this.timeL < obj.timeL) {
                return -1;
            }
            if (this.loadIndex > obj.loadIndex) {
                return 1;
            } else if (this.loadIndex < obj.loadIndex) {
                return -1;
            }
            // Once this loadDef is set, its comparison decides the result, so value and enabled
            // are reached only when both loadDefs are null.
            if (this.loadDef != null) {
                return this.loadDef.compareTo(obj.loadDef);
            } else if (obj.loadDef != null) {
                return -1;
            }
            // Values compare through doubleValue, so 1 and 1.0 tie.
            if (this.value != null) {
                if (obj.value == null) {
                    return 1;
                } else if (this.value.doubleValue() > obj.value.doubleValue()) {
                    return 1;
                } else if (this.value.doubleValue() < obj.value.doubleValue()) {
                    return -1;
                }
            } else if (obj.value != null) {
                return -1;
            }
            // Disabled sorts before enabled.
            if (this.enabled && !obj.enabled) {
                return 1;
            } else if (!this.enabled && obj.enabled) {
                return -1;
            }
            return 0;    // equal values
        }
        return -1;
    }


    /**
     * Both dates must be non-null. The current default zone offsets are recorded with them.
     * Weekdays and the sun relation are reset; the type is kept.
     */
    public ScheduledLoad(int type, Date startingDate, Date time, LoadDefWrapper loadDef, int loadIndex) {
        this.type = type;
        this.startingDateL = startingDate.getTime();
        this.timeL         = time.getTime();
        // The offset is taken per instant, so a starting date in one season and a time in another
        // can record different offsets.
        this.startingDateTimeZoneOffset = TimeZone.getDefault().getOffset(this.startingDateL);
        this.timeTimeZoneOffset         = TimeZone.getDefault().getOffset(this.timeL);
        this.loadDef = loadDef;
        this.loadIndex = loadIndex;
        this.weekdays = 0;    // no weekdays
        this.timeRelatedToSrSs = SR_SS_INDEPENDENT;
    }

    /**
     * Adds the difference between the recorded and the current default-zone offset to each millis
     * value, then records the current offset. Example: recorded 3600000, current 7200000,
     * difference -3600000. timeL moves back one hour, so millis plus offset reads the same local
     * hour as before.
     */
    private void normalize() {
        int currentTimeZoneStartingDateOffset = TimeZone.getDefault().getOffset(this.startingDateL);
        int currentTimeZoneStartingTimeOffset = TimeZone.getDefault().getOffset(this.timeL);
        int offsetDifferenceStartingDate = this.startingDateTimeZoneOffset - currentTimeZoneStartingDateOffset;
        int offsetDifferenceStartingTime = this.timeTimeZoneOffset - currentTimeZoneStartingTimeOffset;
        // When both differences are zero nothing changes, so repeated calls under an unchanged
        // zone leave the object as it is.
        if (offsetDifferenceStartingDate != 0 || offsetDifferenceStartingTime != 0) {
            startingDateL += offsetDifferenceStartingDate;
            timeL += offsetDifferenceStartingTime;
            this.startingDateTimeZoneOffset = currentTimeZoneStartingDateOffset;
            this.timeTimeZoneOffset         = currentTimeZoneStartingTimeOffset;
        }
    }

    /**
     * Builds a new object through the constructor from the normalized millis, then copies the
     * fields the constructor resets. super.clone is not called, and value and loadDef are shared
     * by reference.
     */
    public Object clone() {
        this.normalize();
        ScheduledLoad result = new ScheduledLoad(type, new Date(startingDateL), new Date(timeL), this.getLoadDef(), loadIndex);
        result.setTimeRelatedToSrSs(timeRelatedToSrSs);
        result.setWeekdays(weekdays);
        result.setEnabled(enabled);
        result.setValue(value);
        return result;
    }

    /**
     * Uses only type, the load definition's id, timeL and loadIndex, after normalizing both
     * objects; starting date, weekdays, value and enabled are ignored. Both objects need a
     * loadDef, because getId is called without a null check.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ScheduledLoad) {
            this.normalize();
            ((ScheduledLoad) obj).normalize();
            if (type == ((ScheduledLoad) obj).type) {
                if (loadDef.getId().equals(((ScheduledLoad) obj).loadDef.getId())) {
                    if ((timeL == ((ScheduledLoad) obj).timeL)  && (loadIndex == ((ScheduledLoad) obj).loadIndex)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setValue(Number value) {
        this.value = value;
    }

    public Number getValue() {
        return this.value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Takes year, month and day from startingDateL and hour, minute and second from timeL, both
     * read in the default zone. Milliseconds stay those of startingDateL. Example: day D at 00:00
     * with a time reading 18:30:15 gives day D at 18:30:15.
     */
    public Date getStartingDateAndTime() {
        this.normalize();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(timeL);
        Calendar startingDateTime = Calendar.getInstance();
        startingDateTime.setTimeInMillis(startingDateL);
        startingDateTime.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        startingDateTime.set(Calendar.MINUTE,      timeCalendar.get(Calendar.MINUTE));
        startingDateTime.set(Calendar.SECOND,      timeCalendar.get(Calendar.SECOND));
        return startingDateTime.getTime();
    }

    public String getDisplayDate() {
        this.normalize();
        // Only a single-date schedule shows a date, as dd.MM.yy; every other type shows n/a.
        switch (type) {
            case TYPE_DATE:
                return TRIGER_DATE_DATE_FORMAT.format(new Date(startingDateL));
            case TYPE_DAYLY:
                return "n/a";
            case TYPE_WEEKLY:
                return "n/a";
            default:
                return "n/a";
        }
    }
    
    public String getDisplayTime(TimeZone tz) {
        this.normalize();
        // This changes the shared static formatter, so the zone stays set for every other instance
        // and caller.
        TRIGER_DATE_TIME_FORMAT.setTimeZone(tz);
        String result = TRIGER_DATE_TIME_FORMAT.format(new Date(timeL));
        // SR_SS_INDEPENDENT, or any value not listed, leaves the time without a prefix.
        switch (timeRelatedToSrSs) {
            case SR_BEFORE:
                result = BEFORE_SR_TEXT + result;
                break;
            case SR_AFTER:
                result = AFTER_SR_TEXT + result;
                break;
            case SS_BEFORE:
                result = BEFORE_SS_TEXT + result;
                break;
            case SS_AFTER:
                result = AFTER_SS_TEXT + result;
                break;
        }
        return result;
    }

    public String getDisplayValue() {
        if (this.getValue() == null) {
            return "";
        }
        // The formatting depends on the load definition's type, so loadDef must be set whenever
        // value is non-null.
        return LoadDefIface.Helper.toString(getValue(), getLoadDef().getType());
    }

    /**
     * Adds a two-letter code and a comma for each set bit from Monday to Sunday, then drops the
     * last comma. E.g. 0x41 gives Mo,Su and 0 gives an empty string.
     */
    public String getDisplayDays() {
        String days = "";
        if ((weekdays & WD_Mon) != 0) {
            days = days + "Mo,";
        }
        if ((weekdays & WD_Tue) != 0) {
            days = days + "Tu,";
        }
        if ((weekdays & WD_Wed) != 0) {
            days = days + "We,";
        }
        if ((weekdays & WD_Thu) != 0) {
            days = days + "Th,";
        }
        if ((weekdays & WD_Fri) != 0) {
            days = days + "Fr,";
        }
        if ((weekdays & WD_Sat) != 0) {
            days = days + "Sa,";
        }
        if ((weekdays & WD_Sun) != 0) {
            days = days + "Su,";
        }
        if (days.length() > 0) {
            return days.substring(0, days.length() - 1);
        }
        return "";
    }

    /**
     * Unknown types give an empty string here, while getDisplayDate gives n/a.
     */
    public String getDisplayOccurence() {
        switch (type) {
            case TYPE_DATE:
                return "Date";
            case TYPE_DAYLY:
                return "Daily";
            case TYPE_WEEKLY:
                return "Weekly";
            default:
                return "";
        }
    }
    
    /**
     * Joins consumer name, type and index, e.g. consumer Lamp, weekly type 3 and index 2 give
     * Lamp_t3_2.
     */
    public String getLoadOwnerName() {
        return getLoadDef().getConsumerName() + "_t" + type + "_" + loadIndex;
    }

    protected static final Logger log = Logger.getLogger(ScheduledLoad.class);

    public Date getStartingDate() {
        this.normalize();
        // A new Date is built on each call, so changing the result leaves this object untouched.
        return new Date(startingDateL);
    }

    /**
     * Normalizes before storing, and the recorded offset is updated to match the new date's
     * offset.
     */
    public void setStartingDate(Date startingDate) {
        // Normalizing first brings the untouched timeL up to date with the current zone before
        // startingDateL is replaced.
        this.normalize();
        startingDateL = startingDate.getTime();
        this.startingDateTimeZoneOffset = TimeZone.getDefault().getOffset(this.startingDateL);
    }

    public Date getTime() {
        this.normalize();
        return new Date(timeL);
    }

    /**
     * Follows the same pattern as setStartingDate: normalize updates startingDateL, then timeL and
     * its offset are replaced together.
     */
    public void setTime(Date time) {
        this.normalize();
        timeL = time.getTime();
        this.timeTimeZoneOffset = TimeZone.getDefault().getOffset(this.timeL);
    }

    public int getType() {
        return type;
    }

    /**
     * Weekdays and the starting date stay stored when the type changes, and compareTo still reads
     * them.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getWeekdays() {
        return weekdays;
    }

    /**
     * Expects an OR of the WD_ bits; any int is stored as given.
     */
    public void setWeekdays(int weekdays) {
        this.weekdays = weekdays;
    }

    public void setLoadDef(LoadDefWrapper def) {
        this.loadDef = def;
    }

    public LoadDefWrapper getLoadDef() {
        return loadDef;
    }
    
    public int getLoadIndex() {
        return loadIndex;
    }

    public int getTimeRelatedToSrSs() {
        return timeRelatedToSrSs;
    }

    public void setTimeRelatedToSrSs(int timeRelatedToSrSs) {
        this.timeRelatedToSrSs = timeRelatedToSrSs;
    }

    /**
     * loadDef must be non-null for getName. The date appears only for TYPE_DATE and the days only
     * for TYPE_WEEKLY. The time is shown in the default zone, which also becomes the shared time
     * formatter's zone.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ScheduledLoad[ load=");
        sb.append(loadDef.getName());
        sb.append(" ");
        switch (type) {
            case TYPE_DATE:
                sb.append("OnDate ");
                sb.append(getDisplayDate());
                break;
            case TYPE_DAYLY:
                sb.append("Daily ");
                break;
            case TYPE_WEEKLY:
                sb.append("Weekly ");
                sb.append(getDisplayDays());
                break;
        }
        sb.append(" ");
        sb.append(getDisplayTime(TimeZone.getDefault()));
        sb.append(" value=");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
}
