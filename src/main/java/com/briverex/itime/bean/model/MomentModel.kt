/*
 * Builds ObjectBox live queries over moments with no deleteAt and no archivedAt value, either for
 * one moment by id or for a filter of label ids. Non-positive ids select a whole moment type or
 * every moment, and positive ids match moments linked to any of those labels. Only the
 * single-moment query is cached, keyed by its id.
 */
package com.briverex.itime.bean.model

import androidx.lifecycle.ViewModel
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Label_
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Moment_
import com.briverex.itime.db.DBBox
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.query.QueryBuilder

class MomentModel : ViewModel() {

    private var tagMomentsLiveData: ObjectBoxLiveData<Moment>? = null
    private var momentLiveData: ObjectBoxLiveData<Moment>? = null
    private var momentLiveDataId: Long? = null

    /**
     * Compares the type column with the enum constant's name ignoring case.
     */
    private fun getLabelLiveData(type: MomentType): ObjectBoxLiveData<Moment> {
        return ObjectBoxLiveData(
            DBBox.momentBox.query()
                .isNull(Moment_.deleteAt)
                .isNull(Moment_.archivedAt)
                .equal(
                    Moment_.type, type.name, QueryBuilder.StringOrder.CASE_INSENSITIVE
                )
                .build()
        )
    }

    fun getMomentLiveData(id: Long): ObjectBoxLiveData<Moment> {
        // A call with a different id replaces the cached query, so only the latest id is kept.
        if (momentLiveData == null || momentLiveDataId != id) {
            momentLiveDataId = id
            momentLiveData = ObjectBoxLiveData(
                DBBox.momentBox.query()
                    .isNull(Moment_.deleteAt)
                    .isNull(Moment_.archivedAt)
                    .equal(Moment_.id, id)
                    .build()
            )
        }
        // Non-null here because the branch above assigns it whenever it was null.
        return momentLiveData!!
    }

    /**
     * 根据标签 id 返回对应的时空数据
     */
    fun getMomentsLiveData(tagId: LongArray): ObjectBoxLiveData<Moment> {
        // Checked in the order 0, -2, -1, -5, -4, -3, and the first hit decides: [-3, -2] returns
        // the counting query. Only the all query is sorted, newest createAt first.
        if (tagId.any { it == 0L })
            return ObjectBoxLiveData(
                DBBox.momentBox.query()
                    .isNull(Moment_.deleteAt)
                    .isNull(Moment_.archivedAt)
                    .orderDesc(Moment_.createAt)
                    .build()
            )
        else if (tagId.any { it == -2L }) {
            return getLabelLiveData(MomentType.COUNT)
        } else if (tagId.any { it == -1L }) {
            return getLabelLiveData(MomentType.COUNTDOWN)
        } else if (tagId.any { it == -5L }) {
            return getLabelLiveData(MomentType.TIME_PROGRESS)
        } else if (tagId.any { it == -4L }) {
            return getLabelLiveData(MomentType.ANNIVERSARY)
        } else if (tagId.any { it == -3L }) {
            return getLabelLiveData(MomentType.BIRTHDAY)
        } else {
            val builder = DBBox.momentBox
                .query()
                .isNull(Moment_.deleteAt)
                .isNull(Moment_.archivedAt)
            // Matches moments linked to at least one given id, e.g. [3, 8] returns moments tagged
            // 3, 8 or both.
            builder.link(Moment_.labels).`in`(Label_.id, tagId)
            return ObjectBoxLiveData(builder.build()).also {
                tagMomentsLiveData = it
            }
        }
    }
}
