/*
 * A fluent builder: setters return this and take effect when build runs, and setMoment must come
 * before any query. Every query goes through target(), which first calls sync(). That means
 * isPastTarget, getDayDifference, buildPeriod and getMoment each move a passed periodic moment on
 * in memory, and only buildSync saves the move. build refreshes remaining, then produces one of
 * three forms: the "today" text, whole days, or each non-zero field of the period in the units of
 * countdownFormat. Numbers and units are wrapped in AbsoluteSizeSpan in dp when their size is
 * above 0.
 */
package com.briverex.itime.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import app.moment.MomentRepository;
import com.briverex.itime.R;
import com.briverex.itime.bean.Moment;
import com.briverex.itime.util.ext.DateTimeExtKt;
import com.briverex.itime.util.ext.MomentExtKt;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.MutablePeriod;
import org.joda.time.PeriodType;

/**
 * Builds the "N days until/since X" text of a moment. A periodic moment (periodType -1 weekly,
 * -2 monthly, -3 yearly, by the lunar calendar when dateType is 1, n every n days) whose
 * occurrence has passed is first moved on to its next occurrence: a timed one once its time has
 * passed, an all-day one once its day is over.
 */
public class CountdownBuilder {
    /**
     * Indexes 0 to 6 here match FORMAT_LETTERS character by character and the unit string arrays
     * used by appendValue: years, months, weeks, days, hours, minutes, seconds.
     */
    private static final DurationFieldType[] FIELD_TYPES = {
            DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(),
            DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes(),
            DurationFieldType.seconds()};
    /**
     * Case-sensitive: "M" is months and "m" is minutes.
     */
    private static final String FORMAT_LETTERS = "yMwdHms";
    /** The "round days" setting: days are counted by date (true) or in whole 24-hour spans. */
    private static boolean dayOffsetEnabled = true;

    private final Context context;
    private Moment moment;
    /**
     * showLabel defaults to true; the other flags default to false.
     */
    private boolean roundToDay, showName, showLabel = true, shortUnits;
    /**
     * 0, the default, means that part is appended without a size span.
     */
    private int unitSize, numberSize, labelSize;
    /**
     * A cache that setMoment and a moving sync reset to null.
     */
    private MutablePeriod remaining;

    public CountdownBuilder(Context context) {
        this.context = context;
    }

    public static void setDayOffsetEnabled(boolean enabled) {
        dayOffsetEnabled = enabled;
    }

    /** Every unit a countdown can show, from years to seconds. */
    public static DurationFieldType[] getFieldTypes() {
        // Returns the shared array itself, not a copy.
        return FIELD_TYPES;
    }

    public CountdownBuilder setMoment(Moment moment) {
        this.moment = moment;
        remaining = null;
        return this;
    }

    public CountdownBuilder setRoundToDay(boolean roundToDay) {
        this.roundToDay = roundToDay;
        return this;
    }

    public CountdownBuilder setShowName(boolean showName) {
        this.showName = showName;
        return this;
    }

    public CountdownBuilder setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        return this;
    }

    public CountdownBuilder setShortUnits(boolean shortUnits) {
        this.shortUnits = shortUnits;
        return this;
    }

    public CountdownBuilder setUnitSize(int unitSize) {
        this.unitSize = unitSize;
        return this;
    }

    public CountdownBuilder setNumberSize(int numberSize) {
        this.numberSize = numberSize;
        return this;
    }

    public CountdownBuilder setLabelSize(int labelSize) {
        this.labelSize = labelSize;
        return this;
    }

    /** The moment, moved on to its next occurrence if it is periodic and the last one passed. */
    public Moment getMoment() {
        sync();
        return moment;
    }

    public boolean isPastTarget() {
        return target().isBeforeNow();
    }

    /** Signed: positive before the target, negative after it. */
    public int getDayDifference() {
        DateTime target = target();
        // Signed, as described above. Example: at 23:00 Monday with a target of 01:00 Tuesday,
        // counting by date gives 1, while whole 24-hour spans give 0.
        return dayOffsetEnabled ? Days.daysBetween(LocalDate.now(), target.toLocalDate()).getDays()
                : Days.daysBetween(DateTime.now(), target).getDays();
    }

    public CharSequence getSinceUntilLabel() {
        // Chooses by the exact instant, while getDayDifference counts by date.
        return context.getString(isPastTarget() ? R.string.count_since_only : R.string.count_until_only);
    }

    /** The time between now and the target (all fields positive), in the moment's units. */
    public MutablePeriod buildPeriod() {
        DateTime target = target(), now = DateTime.now();
        PeriodType type = periodType();
        // The earlier instant always comes first, so every field of the period is zero or
        // positive.
        return target.isBefore(now) ? new MutablePeriod(target, now, type) : new MutablePeriod(now, target, type);
    }

    public void updateCountdown() {
        remaining = buildPeriod();
    }

    /** The period of the last build or updateCountdown. */
    public MutablePeriod getRemaining() {
        if (remaining == null) updateCountdown();
        return remaining;
    }

    public SpannableStringBuilder build() {
        // Recomputes the period on every build, whatever getRemaining cached.
        updateCountdown();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The name is appended as plain text, without a size span.
        if (showName) text.append(moment.name).append(' ');
        int days = getDayDifference();
        // Only all-day moments get the "today" text; a timed moment on the same day falls through
        // to hours and minutes.
        if (roundToDay && days == 0 && !hasTime()) {
            return text.append(context.getString(R.string.count_today));
        }
        if (showLabel) append(text, getSinceUntilLabel() + " ", labelSize);
        if (roundToDay && days != 0) {
            // Example: days = −5 gives the since label followed by "5" and the days unit at index
            // 3.
            appendValue(text, Math.abs(days), 3);
            return text;
        }
        List<Integer> shown = new ArrayList<>();
        // Walks only the fields of the moment's period type, in that type's order from largest to
        // smallest.
        for (DurationFieldType field : remaining.getFieldTypes()) {
            int index = indexOf(field);
            // Rounded to the day, less than a day shows hours and minutes, seconds only in the last one
            if (remaining.get(field) != 0 && (!roundToDay || index < 6)) shown.add(index);
        }
        // If every field is zero, shows the smallest field as 0. With the default type that is
        // seconds, so the text reads "0" plus the seconds unit.
        if (shown.isEmpty()) shown.add(indexOf(remaining.getFieldType(remaining.size() - 1)));
        for (int i = 0; i < shown.size(); i++) {
            if (i > 0) text.append(' ');
            appendValue(text, remaining.get(FIELD_TYPES[shown.get(i)]), shown.get(i));
        }
        return text;
    }

    /** Moves a passed periodic moment on and saves it. */
    public Moment buildSync() {
        // The solar date is compared before and after sync, and the moment is saved only when it
        // actually moved.
        LocalDate before = moment.getSolarDate();
        sync();
        if (!before.equals(moment.getSolarDate())) {
            moment.needUpdate = true;
            MomentRepository.INSTANCE.saveMoment(moment, true);
        }
        return moment;
    }

    private DateTime target() {
        sync();
        return MomentExtKt.getTargetDateTime(moment);
    }

    private boolean hasTime() {
        LocalTime time = moment.getTime();
        // A time of midnight (a zero period) counts as all-day.
        return time != null && !DateTimeExtKt.isZeroPeriod(time);
    }

    private boolean passed(LocalDate date) {
        // A timed moment has passed once its date and time are before now. An all-day moment has
        // passed only once its date is before today, so the target day itself still counts.
        return hasTime() ? date.toDateTime(moment.getTime()).isBeforeNow() : date.isBefore(LocalDate.now());
    }

    private void sync() {
        int period = moment.getPeriodType();
        // Code 0 is not periodic, codes below −3 are ignored, and an unpassed occurrence is left
        // alone.
        if (period == 0 || period < -3 || !passed(moment.getSolarDate())) return;
        LocalDate source = moment.getSourceSolarDate();
        moment.setSourceSolarDate(source);
        // Clamped to 0 when the source date is still in the future.
        int elapsed = Math.max(0, Days.daysBetween(source, LocalDate.now()).getDays());
        // Dividing by the longest week, month or year gives a k that does not overshoot, and the
        // loop below walks forward. Example: monthly from 31 Jan with today 10 Apr gives elapsed
        // 69 and k = 2. That yields 31 Mar, which has passed, so the loop moves to k = 3, which
        // gives 30 Apr.
        int k = elapsed / (period == -1 ? 7 : period == -2 ? 31 : period == -3 ? 366 : period);
        LocalDate next = occurrence(source, k);
        while (passed(next)) next = occurrence(source, ++k);
        // remaining is cleared so the next getRemaining measures to the new occurrence.
        moment.setSolarDate(next);
        remaining = null;
    }

    /**
     * Each occurrence is counted from the source date, so month-end clamping does not pile up: 31
     * Jan plus 2 months is 31 Mar, not 28 Feb plus 1 month, which would be 28 Mar.
     */
    private LocalDate occurrence(LocalDate source, int k) {
        switch (moment.getPeriodType()) {
            case -1: return source.plusWeeks(k);
            case -2: return source.plusMonths(k);
            case -3:
                if (moment.dateType != 1) return source.plusYears(k);
                Lunar lunar = DateTimeExtKt.toLunar(source);
                // A negative lunar month is passed as its absolute value together with a true
                // flag; the year moves by k lunar years.
                Solar solar = TimeUtils.INSTANCE.normalizeLunarDate(lunar.getYear() + k, Math.abs(lunar.getMonth()),
                        lunar.getDay(), lunar.getMonth() < 0).getSolar();
                return new LocalDate(solar.getYear(), solar.getMonth(), solar.getDay());
            // A positive period n moves the date n × k days.
            default: return source.plusDays(moment.getPeriodType() * k);
        }
    }

    private PeriodType periodType() {
        // A null format becomes "null", which contains none of the letters and so gives the
        // default type. For example, "dHm" gives days, hours and minutes.
        String format = String.valueOf(moment.countdownFormat);
        List<DurationFieldType> fields = new ArrayList<>();
        for (int i = 0; i < FIELD_TYPES.length; i++) {
            if (format.indexOf(FORMAT_LETTERS.charAt(i)) >= 0) fields.add(FIELD_TYPES[i]);
        }
        // The default is years, days, hours, minutes and seconds, without months or weeks.
        return fields.isEmpty() ? PeriodType.yearDayTime().withMillisRemoved()
                : PeriodType.forFields(fields.toArray(new DurationFieldType[0]));
    }

    private static int indexOf(DurationFieldType field) {
        for (int i = 0; i < FIELD_TYPES.length; i++) if (FIELD_TYPES[i].equals(field)) return i;
        // A field that is not in FIELD_TYPES is treated as days.
        return 3;
    }

    private void appendValue(SpannableStringBuilder text, int value, int unit) {
        append(text, String.valueOf(value), numberSize);
        // Long units use the singular array only when the value is exactly 1; short units have no
        // singular or plural forms.
        String[] units = context.getResources().getStringArray(shortUnits ? R.array.countdown_short_units
                : value == 1 ? R.array.countdown_units_one : R.array.countdown_units);
        // Long units get a leading space ("5 days"), while short ones attach directly to the
        // number.
        append(text, shortUnits ? units[unit] : " " + units[unit], unitSize);
    }

    private static void append(SpannableStringBuilder text, CharSequence part, int size) {
        // The true flag makes the size dp rather than pixels.
        if (size > 0) text.append(part, new AbsoluteSizeSpan(size, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else text.append(part);
    }
}
