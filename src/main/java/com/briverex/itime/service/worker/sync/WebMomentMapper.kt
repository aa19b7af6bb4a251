/*
 * Converts moments between the local Moment bean and the WebMoment sync payload. applyWebMoment
 * overwrites an existing Moment in place and leaves its id alone. toMoment builds a new Moment
 * with a freshly generated id, and toWebMoment copies each listed field, id included, into a new
 * WebMoment.
 */
package com.briverex.itime.service.worker.sync

import com.briverex.itime.api.result.WebMoment
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Moment

/**
 * Copies the server's fields onto this Moment and returns the same instance for chaining. id is
 * never assigned, so the local identity survives, and type is copied as is, without the COUNTDOWN
 * fallback that toMoment applies.
 */
fun Moment.applyWebMoment(webMoment: WebMoment): Moment {
    name = webMoment.name
    note = webMoment.note
    image = webMoment.image
    uuid = webMoment.uuid
    solarDate = webMoment.solarDate
    time = webMoment.time
    periodType = webMoment.periodType.toInt()
    dateType = webMoment.dateType
    startDate = webMoment.startDate
    deleteAt = webMoment.deleteAt
    updateAt = webMoment.updateAt
    createAt = webMoment.createAt
    pauseAt = webMoment.pauseAt
    type = webMoment.type
    sourceSolarDate = webMoment.sourceSolarDate
    return this
}

/**
 * 将WebMoment转换为Moment对象
 *
 * @return 返回转换后的Moment对象
 */
fun WebMoment.toMoment(): Moment {
    return Moment().apply {
        createAt = this@toMoment.createAt
        updateAt = this@toMoment.updateAt
        deleteAt = this@toMoment.deleteAt
        name = this@toMoment.name
        note = this@toMoment.note
        image = this@toMoment.image
        uuid = this@toMoment.uuid
        periodType = this@toMoment.periodType.toInt()
        pauseAt = this@toMoment.pauseAt
        time = this@toMoment.time
        dateType = this@toMoment.dateType
        startDate = this@toMoment.startDate
        // A missing type from the server becomes COUNTDOWN.
        type = this@toMoment.type ?: MomentType.COUNTDOWN
        sourceSolarDate = this@toMoment.sourceSolarDate
        solarDate = this@toMoment.solarDate
        // The id is the current time in milliseconds plus a random offset in [0, 100000). For
        // example, a clock reading of T gives an id between T and T + 99999.
        id = System.currentTimeMillis() + (Math.random() * 100000).toLong()
    }
}

/**
 * 将Moment对象转换为WebMoment对象
 * 该函数将Moment对象的各属性值复制到新的WebMoment对象中
 *
 * @return WebMoment 转换后的WebMoment对象
 */
fun Moment.toWebMoment(): WebMoment {
    return WebMoment().apply {
        createAt = this@toWebMoment.createAt
        updateAt = this@toWebMoment.updateAt
        deleteAt = this@toWebMoment.deleteAt
        name = this@toWebMoment.name
        note = this@toWebMoment.note
        image = this@toWebMoment.image
        uuid = this@toWebMoment.uuid
        periodType = this@toWebMoment.periodType
        type = this@toWebMoment.type
        id = this@toWebMoment.id
        solarDate = this@toWebMoment.solarDate
        startDate = this@toWebMoment.startDate
        pauseAt = this@toWebMoment.pauseAt
        time = this@toWebMoment.time
        dateType = this@toWebMoment.dateType
        sourceSolarDate = this@toWebMoment.sourceSolarDate
    }
}
