/*
 * Converts YTSnippet to and from JSON with Moshi's streaming reader and writer. Decoding stores
 * each known key in its field, skips unknown keys, and marks the keys it has seen in a bit mask.
 * If all six keys were seen, the plain constructor runs; otherwise Kotlin's default-argument
 * constructor is called by reflection with that mask. Encoding writes all six keys in a fixed
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTSnippetJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<YTSnippet>() {
    /**
     * Positions 0 to 5 here are the values selectName returns, so their order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
            "channelTitle", "channelId", "publishedAt", "thumbnails")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")
    private val nullableYTThumbnailsAdapter: JsonAdapter<YTThumbnails?> =
            moshi.adapter(YTThumbnails::class.java, emptySet(), "thumbnails")

    /**
     * Cached after the first decode that needs defaults; Volatile makes the stored reference
     * visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<YTSnippet>? = null

    /**
     * 31 is the length of "GeneratedJsonAdapter(YTSnippet)": 21 + 9 + 1.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("YTSnippet").append(')')
    }

    override fun fromJson(reader: JsonReader): YTSnippet? {
        var title: String? = null
        var description: String? = null
        var channelTitle: String? = null
        var channelId: String? = null
        var publishedAt: String? = null
        var thumbnails: YTThumbnails? = null
        // All bits start set, and each key seen clears its own bit, from title at bit 0 to
        // thumbnails at bit 5. A bit that is still set makes that argument take its default. A key
        // whose value is JSON null still clears its bit.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    channelTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    channelId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    publishedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    thumbnails = nullableYTThumbnailsAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if only title and thumbnails are present, the mask is 0xffffffde and this test
        // fails; 0xffffffc0 needs all six low bits cleared.
        if (mask == 0xffffffc0.toInt()) {
            // All parameters with reflection-default values are present, so we can invoke the constructor.
            return YTSnippet(
                title = title,
                description = description,
                channelTitle = channelTitle,
                channelId = channelId,
                publishedAt = publishedAt,
                thumbnails = thumbnails,
            )
        }
        // The parameters are the six field types, then the Int mask, then Kotlin's
        // default-constructor marker.
        val localConstructor = constructorRef ?: YTSnippet::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            YTThumbnails::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // The trailing null fills the marker slot; the mask decides which arguments get defaults.
        return localConstructor.newInstance(
            title,
            description,
            channelTitle,
            channelId,
            publishedAt,
            thumbnails,
            mask,
            null,
        )
    }

    /**
     * Throws on a null object instead of writing JSON null; nullable fields are handed to their
     * adapters unchanged.
     */
    override fun toJson(writer: JsonWriter, value_: YTSnippet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("channelTitle")
        nullableStringAdapter.toJson(writer, value_.channelTitle)
        writer.name("channelId")
        nullableStringAdapter.toJson(writer, value_.channelId)
        writer.name("publishedAt")
        nullableStringAdapter.toJson(writer, value_.publishedAt)
        writer.name("thumbnails")
        nullableYTThumbnailsAdapter.toJson(writer, value_.thumbnails)
        writer.endObject()
    }
}
