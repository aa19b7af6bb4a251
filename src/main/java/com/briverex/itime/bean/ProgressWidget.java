/*
 * Holds the settings of a time-progress widget: one to-one moment link plus background, corner,
 * layout, progress and text-colour ints, under an assignable id.
 */
package com.briverex.itime.bean;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

/** The old time-progress widget, kept only to be migrated to Widget. */
@Deprecated
@Entity
public class ProgressWidget {
    @Id(assignable = true)
    public Long id;
    public ToOne<Moment> moment = new ToOne<>(this, ProgressWidget_.moment);
    public int backgroundAlpha;
    public int backgroundColor;
    public int cornerRadius;
    public int layoutStyle;
    public Integer progressType;
    public int textColor;

    transient BoxStore __boxStore;
}
