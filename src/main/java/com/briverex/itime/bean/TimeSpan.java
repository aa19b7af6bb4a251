package com.briverex.itime.bean;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** A session of a time-usage moment (before time usage moved to focus scenes). */
@Entity
public class TimeSpan {
    @Id
    public long id;
    public long momentId;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime startAt;
    @Convert(converter = Converters.DurationConverter.class, dbType = Long.class)
    public Duration duration = Duration.ZERO;
    public boolean isSync;

    /** The focus session of this span; its id is the start in millis. */
    public PomodoroHistory toPomodoroHistory() {
        PomodoroHistory history = new PomodoroHistory();
        history.id = startAt.getMillis();
        history.startTime = startAt;
        history.finishTime = startAt.plus(duration);
        history.duration = duration;
        return history;
    }
}
