package com.briverex.itime.api.oss;

import java.io.File;

/** A local file to upload (uuid names what it belongs to) and, once uploaded, its url. */
public class OssFile {
    public File file;
    public String uuid;
    public String url;
}
