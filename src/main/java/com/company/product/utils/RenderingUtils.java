package com.company.product.utils;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.PeriodFormat;

public class RenderingUtils {
    private static final PeriodType DAYS_HOURS_MINUTES = PeriodType.forFields(new DurationFieldType[]{
            DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes()});

    /**
     * A span in words, e.g. "29 days, 23 hours and 59 minutes". UTC makes a day exactly 24 hours.
     */
    public static String prettyMillisecondsRelated(long millis) {
        return PeriodFormat.getDefault().print(new Period(millis, DAYS_HOURS_MINUTES, ISOChronology.getInstanceUTC()));
    }
}
