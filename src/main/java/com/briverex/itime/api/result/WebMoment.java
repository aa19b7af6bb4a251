package com.briverex.itime.api.result;

import com.briverex.itime.api.result.enums.MomentType;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** A moment as it is synced with the server, keyed by uuid. */
public class WebMoment {
    public Long id;
    public String uuid;
    public String name;
    public String note;
    public String image;
    public MomentType type;
    public int periodType;
    public int dateType;
    public LocalDate solarDate;
    public LocalDate sourceSolarDate;
    public LocalDate startDate;
    public LocalTime time;
    public DateTime createAt;
    public DateTime updateAt;
    public DateTime deleteAt;
    public DateTime pauseAt;
}
