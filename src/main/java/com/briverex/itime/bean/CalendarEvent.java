package com.briverex.itime.bean;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;
import org.joda.time.DateTime;

/** The device-calendar event mirroring a moment; its id is the moment's id. */
@Entity
public class CalendarEvent {
    @Id(assignable = true)
    public long id;
    public ToOne<Moment> moment = new ToOne<>(this, CalendarEvent_.moment);
    public Long eventId;
    @Convert(converter = Converters.DateTimeConverter.class, dbType = Long.class)
    public DateTime updateAt;

    transient BoxStore __boxStore;
}
