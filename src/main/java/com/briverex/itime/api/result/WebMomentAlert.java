package com.briverex.itime.api.result;

import org.joda.time.Duration;

/** An alarm of a moment: how long before the moment it rings, and its text. */
public class WebMomentAlert {
    public String momentUuid;
    public String content;
    public Duration duration;
}
