/*
 * Persists one home-screen widget's size, layout and styling together with what it shows, held as
 * ObjectBox relations to a single moment, a list of moments or focus scenes. Fields typed Integer
 * rather than int can be null in stored rows. Replacing the moment list through setNewMoments
 * notifies BR_MOMENTS so bound views refresh.
 */
package com.briverex.itime.bean;

import androidx.databinding.BaseObservable;
import com.briverex.itime.BR;
import com.briverex.itime.bean.enumeration.WidgetType;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;
import java.util.ArrayList;
import java.util.List;

/** A home-screen widget; its id is the appWidgetId. */
@Entity
public class Widget extends BaseObservable {
    /** Data-binding property id (BR) of the selected moments. */
    public static final int BR_MOMENTS = BR.moments;

    @Id(assignable = true)
    public Long id;
    @Convert(converter = Converters.WidgetTypeConverter.class, dbType = Integer.class)
    public WidgetType type;
    public int layoutStyle;
    public int width;
    public int height;
    public Integer bgColor = 0;
    public String bgImage;
    public int bgAlpha = 255;
    public int bgCornerRadius;
    public int bgAdditionalWidth;
    public int bgAdditionalHeight;
    public int blurRadius;
    public Integer textColor = 0xFFFFFFFF;
    public int fontSize;
    public Integer progressType = 0;
    public Long labelId;
    public boolean isConfigured;
    public boolean useMonetBackground;
    public boolean useBgMask;
    public Integer horizontalPadding;
    public Integer verticalPadding;
    public Integer style;
    public Integer selectedDateMode;
    public Integer currentMomentIndex;

    /** The single moment of older widgets. */
    public ToOne<Moment> moment = new ToOne<>(this, Widget_.moment);
    public ToMany<Moment> moments = new ToMany<>(this, Widget_.moments);
    public ToMany<PomodoroScene> pomodoroScenes = new ToMany<>(this, Widget_.pomodoroScenes);

    transient BoxStore __boxStore;

    /**
     * Returns the relation itself rather than a copy, so edits through it change what the next put
     * saves without notifying bindings.
     */
    public List<Moment> getMoments() { return moments; }

    /**
     * Clears and then refills the relation; the database sees the new list only when the widget is
     * put.
     */
    public void setNewMoments(List<Moment> list) {
        moments.clear();
        moments.addAll(list);
        notifyPropertyChanged(BR_MOMENTS);
    }

    /** The selected moments that are neither deleted nor archived. */
    public List<Moment> getEnabledMoments() {
        // Builds a new list in relation order; with three moments of which one is archived, two
        // come back.
        List<Moment> enabled = new ArrayList<>();
        for (Moment m : moments) if (m.isEnabled()) enabled.add(m);
        return enabled;
    }
}
