/*
 * Converts Config.Kinesis to and from a JSON object with three optional string keys: endpoint,
 * identityId and region. All three share one nullable String adapter. fromJson skips unrecognised
 * names and clears one mask bit for each key it reads. It then builds the object through a
 * reflected defaults-aware constructor, which is cached after the first lookup. toJson always
 * emits all three keys in the same order.
 */
package io.bravovia.lake.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [Config.Kinesis].
 */
public class Config_KinesisJsonAdapter(moshi: Moshi) : JsonAdapter<Config.Kinesis>() {
    private val options: JsonReader.Options = JsonReader.Options.of("endpoint", "identityId", "region")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
            "endpoint")

    @Volatile
    private var constructorRef: Constructor<Config.Kinesis>? = null

    override fun fromJson(reader: JsonReader): Config.Kinesis {
        var endpoint: String? = null
        var identityId: String? = null
        var region: String? = null
        // Bits 0, 1 and 2 map to endpoint, identityId and region; each bit still set at the end
        // selects that parameter's default.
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
                    // A JSON null is stored as null and counts as present, so it replaces the
                    // default.
                    endpoint = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    identityId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    // Example: a body with only region gives -1 and 0xfffffffb, which is -5, so
                    // endpoint and identityId keep their defaults.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor = constructorRef ?:
                Config.Kinesis::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        return localConstructor.newInstance(endpoint, identityId, region, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Config.Kinesis?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("endpoint")
        // Each name is written even when its value is null; whether the null appears depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.endpoint)
        writer.name("identityId")
        nullableStringAdapter.toJson(writer, value.identityId)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(36)
        sb.append("GeneratedJsonAdapter(").append("Config.Kinesis").append(')')
        return sb.toString()
    }
}
