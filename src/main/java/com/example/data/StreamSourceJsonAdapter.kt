/*
 * Converts StreamSource to and from JSON objects through Moshi, passing each field to a nullable
 * adapter that is fetched once from the Moshi instance. fromJson reads keys in any order and
 * records in a bit mask which of the eight keys were seen. It then calls either the primary
 * constructor or a defaulting constructor, which is found by reflection and cached in
 * constructorRef. toJson writes all eight keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

@Suppress("unused")
class StreamSourceJsonAdapter(moshi: Moshi) : JsonAdapter<StreamSource>() {

    /**
     * The key order here fixes the indices that selectName returns, and the when branches in
     * fromJson depend on them; reordering one list without the other assigns values to the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "resolution", "resolutions", "format", "url",
        "size", "duration", "codec", "vipLocked"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "resolution")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "duration")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "vipLocked")

    @Volatile
    private var constructorRef: Constructor<StreamSource>? = null

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): StreamSource {
        reader.beginObject()
        var resolution: String? = null
        var resolutions: String? = null
        var format: String? = null
        var url: String? = null
        var size: Long? = null
        var duration: Double? = null
        var codec: String? = null
        var vipLocked: Boolean? = null
        // Each field read clears its bit; -256 means all eight fields were present.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { resolution = nullableStringAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { resolutions = nullableStringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { format = nullableStringAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { url = nullableStringAdapter.fromJson(reader); mask = mask and 8.inv() }
                4 -> { size = nullableLongAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { duration = nullableDoubleAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { codec = nullableStringAdapter.fromJson(reader); mask = mask and 64.inv() }
                7 -> { vipLocked = nullableBooleanAdapter.fromJson(reader); mask = mask and 128.inv() }
                -1 -> {
                    // Unknown keys match no option, so both the name and its whole value are
                    // skipped to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if only url is present, the mask is -1 and not 8, which is -9. This check then
        // fails, and the other branch runs with bits still set for the seven missing fields.
        return if (mask == -256) {
            StreamSource(resolution, resolutions, format, url, size, duration, codec, vipLocked)
        } else {
            // The parameter list ends with an Int mask and the marker type, which selects the
            // constructor that applies Kotlin defaults to every parameter whose bit is still set.
            val ctor = constructorRef ?: StreamSource::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                Long::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker parameter.
            ctor.newInstance(
                resolution, resolutions, format, url, size, duration,
                codec, vipLocked, mask, null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: StreamSource?) {
        // A null value is rejected instead of being written; wrapping the adapter with nullSafe()
        // handles nulls before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields are still passed to their adapters, so the writer's null setting decides
        // whether they appear as null or are left out.
        writer.beginObject()
        writer.name("resolution")
        nullableStringAdapter.toJson(writer, value_.resolution)
        writer.name("resolutions")
        nullableStringAdapter.toJson(writer, value_.resolutions)
        writer.name("format")
        nullableStringAdapter.toJson(writer, value_.format)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value_.duration)
        writer.name("codec")
        nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("vipLocked")
        nullableBooleanAdapter.toJson(writer, value_.vipLocked)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StreamSource)"
}
