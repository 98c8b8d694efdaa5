/*
 * Converts YTStatistics to and from JSON with Moshi, reading only the viewCount key and skipping
 * any other. A one-bit mask records whether viewCount appeared. If it did, the plain constructor
 * runs; if not, Kotlin's default-argument constructor is looked up by reflection, cached in
 * constructorRef and called with the mask.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTStatisticsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<YTStatistics>() {
    private val options: JsonReader.Options = JsonReader.Options.of("viewCount")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "viewCount")

    @Volatile
    private var constructorRef: Constructor<YTStatistics>? = null

    /**
     * 34 is the length of "GeneratedJsonAdapter(YTStatistics)": 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("YTStatistics").append(')')
    }

    override fun fromJson(reader: JsonReader): YTStatistics? {
        var viewCount: String? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    viewCount = nullableStringAdapter.fromJson(reader)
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
        // Example: when viewCount is present, the mask goes from -1 to 0xfffffffe and this branch
        // runs; when the key is missing, the mask stays -1 and the default applies.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with reflection-default values are present, so we can invoke the constructor.
            return YTStatistics(
                viewCount = viewCount,
            )
        }
        val localConstructor = constructorRef ?: YTStatistics::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        return localConstructor.newInstance(
            viewCount,
            mask,
            null,
        )
    }

    /**
     * Throws on a null object; a null viewCount is passed to the String adapter unchanged.
     */
    override fun toJson(writer: JsonWriter, value_: YTStatistics?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("viewCount")
        nullableStringAdapter.toJson(writer, value_.viewCount)
        writer.endObject()
    }
}
