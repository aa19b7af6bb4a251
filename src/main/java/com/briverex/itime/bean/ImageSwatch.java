package com.briverex.itime.bean;

import androidx.core.graphics.ColorUtils;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** Colours taken from a picture, cached by the picture's URL. */
@Entity
public class ImageSwatch {
    @Id
    public long id;
    public String image;
    public int backgroundColor;
    public int primaryTextColor;
    public int secondaryTextColor;

    /** Whether the background colour is dark. */
    public boolean isDark() { return ColorUtils.calculateLuminance(backgroundColor) < 0.5; }
}
