package com.briverex.itime.db.repository

import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.bean.KeyValue
import com.briverex.itime.bean.KeyValue_
import com.briverex.itime.db.DBBox
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

object KeyValueRepository {

    /**
     * Get the value stored under the key, deserialized from JSON
     * @param key 键
     * @param cls The class to deserialize the stored JSON into.
     */
    fun <T> get(key: String, cls: Class<T>): T? {
        // Returns null when the key is absent. A stored JSON value of "null" also yields null
        // through Gson.
        val keyValue = get(key)
        return if (keyValue == null) null else GsonUtil.getGson().fromJson(keyValue.value, cls)
    }

    /**
     * Retrieve a KeyValue by its key.
     *
     * @param key The key to look up.
     * @param defaultValue If provided and no matching KeyValue exists, a non-persisted KeyValue initialized with this string is returned.
     * @return The matching KeyValue, a non-persisted KeyValue constructed from `defaultValue` if none exists and `defaultValue` is not null, or null when no key is found and `defaultValue` is null.
     */
    fun get(key: String, defaultValue: String? = null): KeyValue? {
        // Keys match case-sensitively. A KeyValue built from defaultValue is not stored.
        return box.query().equal(KeyValue_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .findFirst() ?: if (defaultValue == null) null else KeyValue(key, defaultValue)
    }

    private val box: Box<KeyValue>
        get() = DBBox.keyValueBox

    /**
     * Store the given string value under the specified key.
     *
     * If an entry with the key exists, its value is updated; otherwise a new KeyValue is created.
     *
     * @param key The unique identifier for the stored value.
     * @param value The string value to store.
     */
    fun put(key: String, value: String) {
        // Reusing the found entity keeps its id, so put overwrites that row instead of adding a
        // second entry under the same key.
        val existKeyValue = get(key)
        when (existKeyValue) {
            null -> {
                box.put(KeyValue(key, value))
            }

            else -> {
                existKeyValue.value = value
                box.put(existKeyValue)
            }
        }
    }

    /**
     * Stores an object associated with the specified key by converting it to a JSON string, or removes the key if the object is null.
     *
     * @param key The key to store the object under or remove.
     * @param o The object to store; if null, the entry for `key` is removed.
     */
    fun putObject(key: String, o: Any?) {
        when (o) {
            // A null object deletes the key rather than storing JSON "null", so later reads take
            // the absent path.
            null -> remove(key)
            else -> put(key, GsonUtil.getGson().toJson(o))
        }
    }

    /**
     * Removes the KeyValue entry with the specified key.
     *
     * @param key The key of the KeyValue to remove.
     */
    fun remove(key: String) {
        // Deletes every entry with exactly this key, duplicates included.
        box.query().equal(KeyValue_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .remove()
    }
}
