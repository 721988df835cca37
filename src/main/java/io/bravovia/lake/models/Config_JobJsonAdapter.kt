/*
 * Converts Config.Job to and from a JSON object with an optional boolean enabled and an optional
 * long interval. fromJson accepts JSON null for either key and records present keys by clearing
 * bits in a mask. It passes that mask to the defaults-aware constructor, so missing keys take the
 * declared defaults. That constructor is found by reflection once and kept in a volatile field.
 * toJson writes both keys in a fixed order.
 */
package io.bravovia.lake.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [Config.Job].
 */
public class Config_JobJsonAdapter(moshi: Moshi) : JsonAdapter<Config.Job>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "interval")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "enabled")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
            emptySet(), "interval")

    @Volatile
    private var constructorRef: Constructor<Config.Job>? = null

    override fun fromJson(reader: JsonReader): Config.Job {
        var enabled: Boolean? = null
        var interval: Long? = null
        // Bit 0 stands for enabled and bit 1 for interval; a bit still set at the end tells the
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is kept as null and still clears the bit, so it
                    // overrides the default, unlike an absent key.
                    enabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    interval = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter types must match the constructor exactly: boxed Boolean and Long, then the
        // mask int and the marker type, whose argument is passed as null.
        val localConstructor = constructorRef ?:
                Config.Job::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        return localConstructor.newInstance(enabled, interval, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Config.Job?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        // A null value is written as JSON null only when the writer serializes nulls; otherwise
        // its name is left out.
        nullableBooleanAdapter.toJson(writer, value.enabled)
        writer.name("interval")
        nullableLongAdapter.toJson(writer, value.interval)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(32)
        sb.append("GeneratedJsonAdapter(").append("Config.Job").append(')')
        return sb.toString()
    }
}
