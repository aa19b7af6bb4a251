package com.briverex.itime.api.result;

import java.util.ArrayList;
import java.util.List;

/** A label with its moments, as synced with the server. */
public class WebLabel {
    public String name;
    public List<WebMoment> moments = new ArrayList<>();
}
