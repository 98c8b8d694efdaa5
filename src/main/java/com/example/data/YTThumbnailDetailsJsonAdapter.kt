/*
 * Converts YTThumbnailDetails to and from JSON with Moshi, reading only the url key and skipping
 * any other. A one-bit mask records whether url appeared. If it did, the plain constructor runs;
 * if not, Kotlin's default-argument constructor is looked up by reflection, cached in
 * constructorRef and called with the mask.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTThumbnailDetailsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<YTThumbnailDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<YTThumbnailDetails>? = null

    /**
     * 40 is the length of "GeneratedJsonAdapter(YTThumbnailDetails)": 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("YTThumbnailDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): YTThumbnailDetails? {
        var url: String? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when url is present, the mask goes from -1 to 0xfffffffe and this branch runs;
        // when the key is missing, the mask stays -1 and the default applies.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with reflection-default values are present, so we can invoke the constructor.
            return YTThumbnailDetails(
                url = url,
            )
        }
        val localConstructor = constructorRef ?: YTThumbnailDetails::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // The arguments follow the constructor signature: url, then the mask telling Kotlin which
        // parameters to default, then null for the marker.
        return localConstructor.newInstance(
            url,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: YTThumbnailDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
