/*
 * Maps the entities' field types to ObjectBox columns and back. Joda instants and durations become
 * epoch-millisecond longs, dates and times become ISO strings, enums become their names or
 * ordinals, and countdown formats become their pattern text. Each converter passes null through in
 * both directions, except that a null stored format reads back as the default.
 */
package com.briverex.itime.bean;

import com.briverex.itime.api.result.enums.MomentType;
import com.briverex.itime.bean.enumeration.WidgetType;
import io.objectbox.converter.PropertyConverter;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** ObjectBox converters of the entities' joda, enum and value types. */
public final class Converters {
    /**
     * Not instantiable; only the nested converter classes are used.
     */
    private Converters() {
    }

    public static class DateTimeConverter implements PropertyConverter<DateTime, Long> {
        /**
         * Only the millis are stored, so the instant comes back in the default time zone, whatever
         * zone it was written with.
         */
        public DateTime convertToEntityProperty(Long v) { return v == null ? null : new DateTime(v.longValue()); }
        public Long convertToDatabaseValue(DateTime v) { return v == null ? null : v.getMillis(); }
    }

    public static class DurationConverter implements PropertyConverter<Duration, Long> {
        public Duration convertToEntityProperty(Long v) { return v == null ? null : new Duration(v.longValue()); }
        public Long convertToDatabaseValue(Duration v) { return v == null ? null : v.getMillis(); }
    }

    public static class LocalDateConverter implements PropertyConverter<LocalDate, String> {
        public LocalDate convertToEntityProperty(String v) { return v == null ? null : LocalDate.parse(v); }
        public String convertToDatabaseValue(LocalDate v) { return v == null ? null : v.toString(); }
    }

    /** A day as the millis of its start in the default zone, so queries can compare it with longs. */
    public static class LocalDateMillisConverter implements PropertyConverter<LocalDate, Long> {
        /**
         * Reads the millis as a day in the default zone, so the start-of-day value written below
         * maps back to the same day while that zone is unchanged.
         */
        public LocalDate convertToEntityProperty(Long v) { return v == null ? null : new LocalDate(v.longValue()); }
        public Long convertToDatabaseValue(LocalDate v) { return v == null ? null : v.toDateTimeAtStartOfDay().getMillis(); }
    }

    public static class LocalTimeConverter implements PropertyConverter<LocalTime, String> {
        public LocalTime convertToEntityProperty(String v) { return v == null ? null : LocalTime.parse(v); }
        public String convertToDatabaseValue(LocalTime v) { return v == null ? null : v.toString(); }
    }

    public static class MomentTypeConverter implements PropertyConverter<MomentType, String> {
        /**
         * A stored name with no matching MomentType constant makes valueOf throw
         * IllegalArgumentException.
         */
        public MomentType convertToEntityProperty(String v) { return v == null ? null : MomentType.valueOf(v); }
        public String convertToDatabaseValue(MomentType v) { return v == null ? null : v.name(); }
    }

    public static class WidgetTypeConverter implements PropertyConverter<WidgetType, Integer> {
        public WidgetType convertToEntityProperty(Integer v) { return v == null ? null : WidgetType.Companion.valueOf(v); }
        /**
         * The ordinal is the stored code, so reordering or inserting WidgetType constants changes
         * what existing rows read back as, and a code past the last constant throws when read.
         */
        public Integer convertToDatabaseValue(WidgetType v) { return v == null ? null : v.ordinal(); }
    }

    public static class CountdownFormatConverter implements PropertyConverter<CountdownFormat, String> {
        /**
         * Null and blank text both yield the default pattern, the blank case through fromString.
         */
        public CountdownFormat convertToEntityProperty(String v) { return v == null ? CountdownFormat.getDefault() : CountdownFormat.fromString(v); }
        public String convertToDatabaseValue(CountdownFormat v) { return v == null ? null : v.toString(); }
    }
}
