/*
 * Converts Config.Collect to and from a JSON object with the boolean keys locationAddress and
 * wifiScan. fromJson reads the keys in any order and records which ones appeared in a bit mask. It
 * then builds the object through the constructor that takes that mask, so absent keys fall back to
 * the class's declared defaults. That constructor is looked up by reflection on the first read and
 * cached in a volatile field that every later call shares. toJson always writes both keys.
 */
package io.bravovia.lake.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [Config.Collect].
 */
public class Config_CollectJsonAdapter(moshi: Moshi) : JsonAdapter<Config.Collect>() {
    /**
     * Option indexes 0 and 1 match the when branches in fromJson and the mask bit that each branch
     * clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("locationAddress", "wifiScan")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
            emptySet(), "locationAddress")

    @Volatile
    private var constructorRef: Constructor<Config.Collect>? = null

    override fun fromJson(reader: JsonReader): Config.Collect {
        var locationAddress: Boolean = false
        // With all bits set, every parameter uses its default; each key that is read clears its
        // own bit.
        var mask0 = -1
        var wifiScan: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here instead of leaving false, because the property is
                    // read through the non-null Boolean adapter.
                    locationAddress = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationAddress",
                            "locationAddress", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    wifiScan = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wifiScan",
                            "wifiScan", reader)
                    // Example: if only wifiScan is present, -1 and 0xfffffffd gives -3, so bit 0
                    // stays set and locationAddress takes its default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor = constructorRef ?:
                Config.Collect::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        return localConstructor.newInstance(locationAddress, wifiScan, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Config.Collect?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locationAddress")
        booleanAdapter.toJson(writer, value.locationAddress)
        writer.name("wifiScan")
        booleanAdapter.toJson(writer, value.wifiScan)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(36)
        sb.append("GeneratedJsonAdapter(").append("Config.Collect").append(')')
        return sb.toString()
    }
}
