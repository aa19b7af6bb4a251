package com.briverex.itime.db.repository

import com.briverex.itime.bean.ImageSwatch
import com.briverex.itime.bean.ImageSwatch_
import com.briverex.itime.db.DBBox
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

/**
 * The box is looked up from DBBox on every access rather than held by this object.
 */
object ImageSwatchRepository {
    private val box: Box<ImageSwatch>
        get() = DBBox.imageSwatchBox

    /**
     * Checks whether a swatch for the given image name exists.
     *
     * @param image The image identifier to check.
     * @return `true` if an entry for the image exists, `false` otherwise.
     */
    fun exists(image: String): Boolean {
        // Image names match case-insensitively, so names differing only in letter case count as
        // the same image.
        return box.query()
            .equal(ImageSwatch_.image, image, QueryBuilder.StringOrder.CASE_INSENSITIVE)
            .build()
            .count() > 0
    }

    /**
     * Finds the ImageSwatch for the given image name.
     *
     * @param image The image identifier to look up.
     * @return The matching [ImageSwatch], or `null` if no swatch is found for the provided image.
     */
    fun find(image: String): ImageSwatch? {
        // ObjectBox findUnique throws if more than one swatch matches, so the check in put must
        // keep names unique.
        return box.query()
            .equal(ImageSwatch_.image, image, QueryBuilder.StringOrder.CASE_INSENSITIVE)
            .build()
            .findUnique()
    }

    /**
     * Inserts the given ImageSwatch into the box only if an entry for its image does not already exist.
     *
     * @param imageSwatch The ImageSwatch to insert; insertion is skipped if a swatch with the same image already exists.
     */
    @Synchronized
    fun put(imageSwatch: ImageSwatch) {
        // Synchronized so the check and insert run as one step for concurrent callers. An existing
        // swatch is never replaced; the first one stored wins.
        if (!exists(imageSwatch.image)) {
            box.put(imageSwatch)
        }
    }

    /**
     * Removes all ImageSwatch entities from the underlying object box.
     */
    fun removeAll() = box.removeAll()
}
