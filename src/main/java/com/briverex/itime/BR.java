/*
 * Holds the int ids that data binding uses for variables. DataBinderMapperImpl reads these fields
 * reflectively to turn an id back into its name.
 */
package com.briverex.itime;

/** Bindable property and variable ids. */
public class BR {
  public static final int _all = 0;

  public static final int expiryAction = 24;

  public static final int moment = 45;

  public static final int moments = 46;

  public static final int periodType = 49;

  public static final int sceneId = 59;

  public static final int solarDate = 64;

  public static final int time = 68;

  public static final int calendarViewModel = 76;
}
