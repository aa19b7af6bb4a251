/*
 * Records one focus session against a scene id and an optional user id, with start, finish and
 * length stored as epoch millis and a needSync flag behind an is-getter.
 */
package com.briverex.itime.bean;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** One focus session of a scene. */
@Entity
public class PomodoroHistory {
    /**
     * Assignable; TimeSpan.toPomodoroHistory sets it to the start millis.
     */
    @Id(assignable = true)
    public long id;
    public long sceneId;
    public Long userId;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime startTime;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime finishTime;
    @Convert(converter = Converters.DurationConverter.class, dbType = Long.class)
    public Duration duration = Duration.ZERO;
    public boolean needSync;

    public boolean isNeedSync() { return needSync; }
}
