package com.briverex.itime.api.result;

import com.briverex.itime.api.result.enums.DateType;
import com.briverex.itime.api.result.enums.MomentType;

/** A shared moment (a holiday or festival) by month and day; year is null when it recurs. */
public class PublicMoment {
    public String name;
    public String note;
    public String image;
    public MomentType momentType;
    public DateType dateType;
    public int periodType;
    public Integer year;
    public int month;
    public int dayOfMonth;
}
