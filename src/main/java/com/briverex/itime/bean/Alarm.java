/*
 * Stores a reminder text and an offset duration tied to one moment through an ObjectBox to-one
 * relation; the duration is kept as milliseconds and starts at zero.
 */
package com.briverex.itime.bean;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;
import org.joda.time.Duration;

/** A reminder of a moment, duration before its target time. */
@Entity
public class Alarm {
    @Id
    public long id;
    public ToOne<Moment> moment = new ToOne<>(this, Alarm_.moment);
    public String content;
    @Convert(converter = Converters.DurationConverter.class, dbType = Long.class)
    public Duration duration = Duration.ZERO;

    transient BoxStore __boxStore;

    public Alarm() {
    }

    /**
     * The moment link is left empty here.
     */
    public Alarm(Duration duration, String content) {
        this.duration = duration;
        this.content = content;
    }
}
