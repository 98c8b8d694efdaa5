/*
 * Reads and writes CaptionTrack as a JSON object with eight optional keys, matching names by index
 * against a fixed option list. fromJson records which keys appeared in a bit mask and builds the
 * object directly when all eight are present. Otherwise it goes through the Kotlin
 * default-arguments constructor, found by reflection and cached. toJson writes the raw stored
 * fields, not the derived getters.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptionTrackJsonAdapter(moshi: Moshi) : JsonAdapter<CaptionTrack>() {

    /**
     * This order fixes the index selectName returns for each key, and so the bit that key clears
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "lan", "lanName", "url", "size", "delay", "language", "format"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "delay")

    /**
     * Looked up on the first read that is missing a key, then reused by later calls.
     */
    @Volatile
    private var constructorRef: Constructor<CaptionTrack>? = null

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(CaptionTrack)") }

    override fun fromJson(reader: JsonReader): CaptionTrack {
        reader.beginObject()
        // Each bit cleared marks a field that was present in the JSON
        var mask = -1
        var id: String? = null
        var lan: String? = null
        var lanName: String? = null
        var urlJson: String? = null
        var size: String? = null
        var delay: Int? = null
        var languageJson: String? = null
        var formatJson: String? = null
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped together with their value; a key given as JSON null
            // still counts as present and clears its bit.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    lan = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    lanName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    urlJson = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    size = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    delay = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    languageJson = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    formatJson = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // All eight fields present: no defaults needed
        if (mask == -256) {
            return CaptionTrack(id, lan, lanName, urlJson, size, delay, languageJson, formatJson)
        }
        // Otherwise the mask goes to the synthetic constructor, where a set bit selects the
        // default: JSON with only url and delay clears bits 8 and 0x20, so mask is -1 minus 40, or
        // -41, and the other six take defaults. The -256 check above is -1 with the low eight bits
        // cleared, meaning every key was seen.
        val localConstructor: Constructor<CaptionTrack> = constructorRef
            ?: CaptionTrack::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The trailing null fills the DefaultConstructorMarker parameter of the synthetic
        // constructor.
        return localConstructor.newInstance(
            id, lan, lanName, urlJson, size, delay, languageJson, formatJson, mask, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CaptionTrack?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight names are written on every call; whether null values keep their name depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("lan")
        nullableStringAdapter.toJson(writer, value_.lan)
        writer.name("lanName")
        nullableStringAdapter.toJson(writer, value_.lanName)
        writer.name("url")
        // The raw urlJson is written, so a track read without url is written back without it
        // rather than with an empty string.
        nullableStringAdapter.toJson(writer, value_.urlJson)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value_.size)
        writer.name("delay")
        nullableIntAdapter.toJson(writer, value_.delay)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.languageJson)
        writer.name("format")
        nullableStringAdapter.toJson(writer, value_.formatJson)
        writer.endObject()
    }
}
