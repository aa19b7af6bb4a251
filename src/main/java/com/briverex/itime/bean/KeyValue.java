/*
 * Keeps one string value per key as an ObjectBox row; a new instance holds id 0 until a put
 * assigns one.
 */
package com.briverex.itime.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** A JSON value stored under a key. */
@Entity
public class KeyValue {
    @Id
    public long id;
    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
