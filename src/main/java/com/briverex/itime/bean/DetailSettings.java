/*
 * Persists the on/off display options of the moment detail screen as one ObjectBox row; three
 * switches also have is-getters, while transparentOverlap and autoRotatePicture are reachable only
 * as public fields.
 */
package com.briverex.itime.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** The display switches of the moment detail screen (one row). */
@Entity
public class DetailSettings {
    @Id
    public long id;
    public boolean oledMode;
    public boolean animateBackground;
    public boolean blurBackgroundPicture;
    public boolean transparentOverlap;
    public boolean autoRotatePicture;

    public boolean isOledMode() { return oledMode; }

    public boolean isAnimateBackground() { return animateBackground; }

    public boolean isBlurBackgroundPicture() { return blurBackgroundPicture; }
}
