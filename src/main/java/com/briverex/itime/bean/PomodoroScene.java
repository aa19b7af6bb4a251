/*
 * Persists a focus scene with its accumulated focus duration, a sync flag, and create, update and
 * delete times stored as epoch millis; fromMoment builds an unsaved scene from a moment.
 */
package com.briverex.itime.bean;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/** A focus scene (name and emoji icon) with the total time focused on it. */
@Entity
public class PomodoroScene {
    @Id(assignable = true)
    public long id;
    public String name = "";
    public String icon = "";
    public Long userId;
    @Convert(converter = Converters.DurationConverter.class, dbType = Long.class)
    public Duration duration = Duration.ZERO;
    public boolean isSynced;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime createTime = DateTime.now();
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime updateTime = DateTime.now();
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime deleteTime;

    /** The scene that takes over a time-usage moment. */
    public static PomodoroScene fromMoment(Moment moment) {
        // Only the name and creation time are copied; the icon stays empty, the duration zero, the
        // id 0 and updateTime the current time.
        PomodoroScene scene = new PomodoroScene();
        scene.name = moment.name;
        scene.createTime = moment.createAt;
        return scene;
    }
}
