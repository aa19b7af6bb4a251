package com.briverex.itime.api.result;

import com.briverex.itime.api.result.enums.MediaRatio;
import com.briverex.itime.api.result.enums.MediaType;

/** A background picture or video: from the server's media list or a local file. */
public class Media {
    public String url;
    public String coverUrl;
    public String fileName;
    public MediaType type;
    public MediaRatio ratio;
    public boolean adRequired;
    public boolean premiumRequired;
    public boolean local;
    public transient int downloadProgress = -1;

    public boolean isLocal() { return local; }

    public void setLocal(boolean local) { this.local = local; }
}
