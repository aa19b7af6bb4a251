/*
 * Builds one shared Gson for the app's entities. Fields whose declared type is an ObjectBox
 * relation or store are left out both when writing and when reading JSON. Each Joda type gets a
 * serializer and a deserializer that match, so a value written as text can be read back. getGson
 * hands out this single instance, which is created when the object is first used.
 */
package com.briverex.itime.api.utils

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import io.objectbox.BoxStore
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

/**
 * The app's Gson: joda types as ISO-8601 text (a DateTime or Duration also reads from millis);
 * the entities' ObjectBox relations stay out of the JSON.
 */
object GsonUtil {

    private val gson: Gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy {
            // Only the field's declared type is checked, so every ToOne, ToMany or BoxStore field
            // is dropped whatever its name, and the related objects are never reached through it.
            override fun shouldSkipField(f: FieldAttributes) =
                f.declaredClass == ToOne::class.java || f.declaredClass == ToMany::class.java || f.declaredClass == BoxStore::class.java
            // Nothing is excluded by class; only the fields above are skipped.
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .registerTypeAdapter(DateTime::class.java, JsonSerializer<DateTime> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ ->
            val p = json.asJsonPrimitive
            // A number is read as epoch milliseconds, so 1000 gives one second after the epoch.
            // Anything else goes through DateTime.parse, which reads back the ISO text the
            // serializer above writes.
            if (p.isNumber) DateTime(p.asLong) else DateTime.parse(p.asString)
        })
        .registerTypeAdapter(LocalDate::class.java, JsonSerializer<LocalDate> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(LocalDate::class.java, JsonDeserializer { json, _, _ -> LocalDate.parse(json.asString) })
        .registerTypeAdapter(LocalTime::class.java, JsonSerializer<LocalTime> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(LocalTime::class.java, JsonDeserializer { json, _, _ -> LocalTime.parse(json.asString) })
        .registerTypeAdapter(LocalDateTime::class.java, JsonSerializer<LocalDateTime> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ -> LocalDateTime.parse(json.asString) })
        .registerTypeAdapter(Duration::class.java, JsonSerializer<Duration> { src, _, _ -> JsonPrimitive(src.millis) })
        .registerTypeAdapter(Duration::class.java, JsonDeserializer { json, _, _ -> Duration(json.asLong) })
        .create()

    fun getGson(): Gson = gson
}
