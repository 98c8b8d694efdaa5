/*
 * Reads and writes ShortTVFavInfo as a JSON object with "isFav" and "favCount", using nullable
 * Boolean and Int adapters from Moshi. fromJson walks the object's keys and matches each against
 * the options table. Matched values are stored in locals, and the result is built only after
 * endObject, so a missing key gives a null field. toJson mirrors this by writing both names in a
 * fixed order.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ShortTVFavInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShortTVFavInfo>() {
    /**
     * Index 0 maps to isFav and index 1 to favCount in fromJson's when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isFav", "favCount")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFav")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "favCount")

    /**
     * 21 + 14 + 1 = 36 characters, the exact size of the built string.
     */
    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ShortTVFavInfo").append(')') }

    public override fun fromJson(reader: JsonReader): ShortTVFavInfo {
        var isFav: Boolean? = null
        var favCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isFav = nullableBooleanAdapter.fromJson(reader)
                1 -> favCount = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShortTVFavInfo(
            isFav = isFav,
            favCount = favCount
        )
    }

    public override fun toJson(writer: JsonWriter, value: ShortTVFavInfo?) {
        // A null value is rejected here, so callers that need null output must use the nullSafe
        // wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isFav")
        nullableBooleanAdapter.toJson(writer, value.isFav)
        writer.name("favCount")
        nullableIntAdapter.toJson(writer, value.favCount)
        writer.endObject()
    }
}
