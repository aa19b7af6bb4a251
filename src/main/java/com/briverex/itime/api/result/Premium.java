package com.briverex.itime.api.result;

import org.joda.time.DateTime;

/** A paid membership: the plan and when it ends. */
public class Premium {
    public DateTime expireAt;
    public PremiumPlan premiumPlan;
    public String billService;
}
