package com.briverex.itime.bean

import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
class Label(@Id var id: Long = 0, var name: String? = null) {

    /** The moments that carry this label (the other side of Moment.labels). */
    @Backlink(to = "labels")
    var moments: ToMany<Moment> = ToMany(this, Label_.moments)

    /** The labelled moments that are neither deleted nor archived. */
    val enabledMoments: List<Moment> get() = moments.filter { it.isEnabled }

    @JvmField
    @Transient
    @Suppress("PropertyName")
    var __boxStore: BoxStore? = null
}
