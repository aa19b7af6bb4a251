/*
 * Persists each user moment as an ObjectBox entity that also serves as a data-binding observable.
 * Four properties are private behind setters that fire their BR ids, and the rest are public
 * fields written directly. Dates and times go through the converters as strings or epoch millis,
 * and labels form a many-to-many relation whose other side is Label.moments. Deletion and
 * archiving are recorded as timestamps, and isEnabled checks that both are null. Equality and
 * hashing follow the database id once it is set.
 */
package com.briverex.itime.bean;

import androidx.databinding.BaseObservable;
import com.briverex.itime.BR;
import com.briverex.itime.api.result.enums.MomentType;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;
import java.util.Objects;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A countdown, count-up, birthday, anniversary, time progress or time usage. solarDate is the
 * current target day (CountdownBuilder moves it on for periodic moments), sourceSolarDate the day
 * the user picked. Setters of the properties AddActivity watches notify their data-binding ids.
 */
@Entity
public class Moment extends BaseObservable {
    /** Data-binding property ids (BR) of the observed properties. */
    public static final int BR_EXPIRY_ACTION = BR.expiryAction, BR_PERIOD_TYPE = BR.periodType, BR_SOLAR_DATE = BR.solarDate, BR_TIME = BR.time;

    /**
     * Assignable, so an id may be set before a put; while it is null, equals and hashCode fall
     * back to identity.
     */
    @Id(assignable = true)
    public Long id;
    public String uuid = UUID.randomUUID().toString();
    public String name = "";
    public String note = "";
    public String image;
    @Convert(converter = Converters.MomentTypeConverter.class, dbType = String.class)
    public MomentType type = MomentType.COUNTDOWN;
    private int periodType;
    public int dateType;
    @Convert(converter = Converters.LocalDateConverter.class, dbType = String.class)
    private LocalDate solarDate = LocalDate.now();
    @Convert(converter = Converters.LocalDateConverter.class, dbType = String.class)
    private LocalDate sourceSolarDate;
    @Convert(converter = Converters.LocalDateConverter.class, dbType = String.class)
    public LocalDate startDate;
    @Convert(converter = Converters.LocalTimeConverter.class, dbType = String.class)
    private LocalTime time;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime dateTime;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime createAt = DateTime.now();
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime updateAt = DateTime.now();
    /**
     * Null means not deleted, as archivedAt null means not archived; isEnabled,
     * Label.enabledMoments and Widget.getEnabledMoments all filter on both.
     */
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime deleteAt;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime archivedAt;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime pauseAt;
    public boolean needUpdate;
    public boolean showNotification;
    public boolean showShortcut;
    public boolean isOverlap;
    public boolean isShowInLockScreen;
    public boolean isExpanded;
    public int position;
    private int expiryAction;
    public int anniversaryMode;
    public int imagePrimaryColor = -1;
    public String bgPicturePath;
    public String bgVideoPath;
    @Convert(converter = Converters.CountdownFormatConverter.class, dbType = String.class)
    public CountdownFormat countdownFormat = CountdownFormat.getDefault();
    public String icsEventUID;
    public String rrule;

    public ToMany<Label> labels = new ToMany<>(this, Moment_.labels);

    transient BoxStore __boxStore;

    public int getPeriodType() { return periodType; }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
        notifyPropertyChanged(BR_PERIOD_TYPE);
    }

    public LocalDate getSolarDate() { return solarDate; }

    /**
     * Does not touch sourceSolarDate, so while that is null the picked day moves along with each
     * new target day.
     */
    public void setSolarDate(LocalDate solarDate) {
        this.solarDate = solarDate;
        notifyPropertyChanged(BR_SOLAR_DATE);
    }

    /** Until set, the picked day is the target day. */
    public LocalDate getSourceSolarDate() { return sourceSolarDate != null ? sourceSolarDate : solarDate; }

    /**
     * Stores without notifying any BR id, unlike the other four setters.
     */
    public void setSourceSolarDate(LocalDate sourceSolarDate) { this.sourceSolarDate = sourceSolarDate; }

    public LocalTime getTime() { return time; }

    /**
     * Null is allowed: getSolarDateTime then uses the start of the day.
     */
    public void setTime(LocalTime time) {
        this.time = time;
        notifyPropertyChanged(BR_TIME);
    }

    public int getExpiryAction() { return expiryAction; }

    public void setExpiryAction(int expiryAction) {
        this.expiryAction = expiryAction;
        notifyPropertyChanged(BR_EXPIRY_ACTION);
    }

    public boolean isNeedUpdate() { return needUpdate; }

    public boolean getOverlap() { return isOverlap; }

    public void setOverlap(boolean overlap) { isOverlap = overlap; }

    /**
     * Birthdays count as anniversaries here.
     */
    public boolean isAnniversary() { return type == MomentType.ANNIVERSARY || type == MomentType.BIRTHDAY; }

    public boolean isArchived() { return archivedAt != null; }

    /** Neither deleted nor archived. */
    public boolean isEnabled() { return deleteAt == null && archivedAt == null; }

    public LocalDate getTargetDate() { return solarDate; }

    /**
     * Combines day and time in the default zone; with time null the result is that day's start,
     * and with time 08:30 it is 08:30 on solarDate.
     */
    public DateTime getSolarDateTime() { return time == null ? solarDate.toDateTimeAtStartOfDay() : solarDate.toDateTime(time); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unsaved moments equal only themselves; saved ones are equal whenever their ids match,
        // even as separate instances with different fields.
        return id != null && o instanceof Moment && id.equals(((Moment) o).id);
    }

    /**
     * The hash switches from identity to the id's hash once an id is assigned, so a moment added
     * to a hash set or map before that won't be found there afterwards.
     */
    @Override
    public int hashCode() { return id != null ? id.hashCode() : System.identityHashCode(this); }
}
