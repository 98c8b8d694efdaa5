/*
 * Converts between JSON objects and StreamSourcesResponse using Moshi, mapping the short wire keys
 * such as "se" and "ep" to season and episode. Delegate adapters for strings, boxed ints, boxed
 * booleans and StreamSource lists are built once from the Moshi instance and reused in both
 * directions. fromJson records which keys appeared in a bitmask. When all eight appear it calls
 * the primary constructor; otherwise it reflectively calls the defaults constructor, caching it in
 * constructorRef. toJson writes all eight keys in the same order as the options table.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class StreamSourcesResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<StreamSourcesResponse>() {

    /**
     * Positions here are the indices selectName returns, so they must match the branches in
     * fromJson and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "subject_id", "se", "ep", "has_resource", "sources", "hls", "dash", "note"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "subjectId")
    /**
     * Shared by "se" and "ep". The boxed Java type lets a JSON null become a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "season")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasResource")
    private val listOfStreamSourceAdapter: JsonAdapter<List<StreamSource>> =
        moshi.adapter<List<StreamSource>>(
            Types.newParameterizedType(List::class.java, StreamSource::class.java),
            emptySet(), "sources"
        )

    /**
     * Filled on first use by the defaults path in fromJson. A race between threads only repeats
     * the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StreamSourcesResponse>? = null

    override fun fromJson(reader: JsonReader): StreamSourcesResponse {
        var subjectId: String? = null
        var season: Int? = null
        var episode: Int? = null
        var hasResource: Boolean? = null
        var sources: List<StreamSource>? = null
        var hls: List<StreamSource>? = null
        var dash: List<StreamSource>? = null
        var note: String? = null

        // Bit i cleared means field i was present in the JSON
        var mask = -1
        reader.beginObject()
        while (true) {
            if (!reader.hasNext()) break
            // Unknown keys return -1 and are skipped whole. A repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> { subjectId = nullableStringAdapter.fromJson(reader); mask = mask and -2 }
                1 -> { season = nullableIntAdapter.fromJson(reader); mask = mask and -3 }
                2 -> { episode = nullableIntAdapter.fromJson(reader); mask = mask and -5 }
                3 -> { hasResource = nullableBooleanAdapter.fromJson(reader); mask = mask and -9 }
                4 -> {
                    sources = listOfStreamSourceAdapter.fromJson(reader)
                    // An explicit JSON null for a list is rejected, while an absent key is left to
                    // the defaults constructor.
                    if (sources == null) throw Util.unexpectedNull("sources", "sources", reader)
                    mask = mask and -17
                }
                5 -> {
                    hls = listOfStreamSourceAdapter.fromJson(reader)
                    if (hls == null) throw Util.unexpectedNull("hls", "hls", reader)
                    mask = mask and -33
                }
                6 -> {
                    dash = listOfStreamSourceAdapter.fromJson(reader)
                    if (dash == null) throw Util.unexpectedNull("dash", "dash", reader)
                    mask = mask and -65
                }
                7 -> { note = nullableStringAdapter.fromJson(reader); mask = mask and -129 }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -256 has the low eight bits cleared, meaning every key was read, so the non-null
        // assertions below hold.
        if (mask == -256) {
            return StreamSourcesResponse(
                subjectId = subjectId,
                season = season,
                episode = episode,
                hasResource = hasResource,
                sources = sources!!,
                hls = hls!!,
                dash = dash!!,
                note = note
            )
        }

        // Some fields missing: use the synthetic defaults constructor
        val cached = constructorRef
        val ctor = cached
            ?: StreamSourcesResponse::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
                List::class.java, List::class.java, List::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The set bits in the mask tell the constructor which parameters to replace with defaults;
        // for example, if only "note" is missing, bit 7 stays set and the mask is -128. The
        // trailing null fills the marker parameter.
        return ctor.newInstance(subjectId, season, episode, hasResource, sources, hls, dash, note, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: StreamSourcesResponse?) {
        // Null input is rejected rather than written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("subject_id"); nullableStringAdapter.toJson(writer, value.subjectId)
        writer.name("se"); nullableIntAdapter.toJson(writer, value.season)
        writer.name("ep"); nullableIntAdapter.toJson(writer, value.episode)
        writer.name("has_resource"); nullableBooleanAdapter.toJson(writer, value.hasResource)
        writer.name("sources"); listOfStreamSourceAdapter.toJson(writer, value.sources)
        writer.name("hls"); listOfStreamSourceAdapter.toJson(writer, value.hls)
        writer.name("dash"); listOfStreamSourceAdapter.toJson(writer, value.dash)
        writer.name("note"); nullableStringAdapter.toJson(writer, value.note)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(43)
        sb.append("GeneratedJsonAdapter(").append("StreamSourcesResponse").append(')')
        return sb.toString()
    }
}
