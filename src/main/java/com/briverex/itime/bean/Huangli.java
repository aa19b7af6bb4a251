/*
 * Stores one almanac day per row: the date as start-of-day millis so queries compare days as
 * numbers, month and dayOfMonth ints, several text fields and a nullable status.
 */
package com.briverex.itime.bean;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import org.joda.time.LocalDate;

/** A day of the Chinese almanac; status 1 marks a statutory holiday. */
@Entity
public class Huangli {
    @Id
    public long id;
    @Convert(converter = Converters.LocalDateMillisConverter.class, dbType = Long.class)
    public LocalDate localDate;
    public int month;
    public int dayOfMonth;
    public String festival;
    public String term;
    public String solarTerm;
    public String suit;
    public Integer status;
}
