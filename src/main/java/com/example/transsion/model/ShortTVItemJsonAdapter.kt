/*
 * Maps ShortTVItem to and from a JSON object with four keys. The three string fields share one
 * nullable String adapter. The nested cover goes through the Cover adapter that Moshi supplies, so
 * Cover's own JSON shape is decided there. Parsing collects values into locals chosen by option
 * index and builds the item after endObject. Writing emits all four names in declaration order.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ShortTVItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShortTVItem>() {
    /**
     * Indexes 0 to 3 follow this order: subjectId, title, cover, duration.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subjectId", "title", "cover",
        "duration")

    /**
     * Also reused for title and duration, even though the lookup passes "subjectId".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "subjectId")

    private val nullableCoverAdapter: JsonAdapter<Cover?> = moshi.adapter(Cover::class.java,
        emptySet(), "cover")

    /**
     * 21 + 11 + 1 = 33, the exact length of the result.
     */
    public override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("ShortTVItem").append(')') }

    public override fun fromJson(reader: JsonReader): ShortTVItem {
        var subjectId: String? = null
        var title: String? = null
        var cover: Cover? = null
        var duration: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value replaces the earlier one.
                0 -> subjectId = nullableStringAdapter.fromJson(reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> cover = nullableCoverAdapter.fromJson(reader)
                3 -> duration = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShortTVItem(
            subjectId = subjectId,
            title = title,
            cover = cover,
            duration = duration
        )
    }

    public override fun toJson(writer: JsonWriter, value: ShortTVItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subjectId")
        nullableStringAdapter.toJson(writer, value.subjectId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("cover")
        nullableCoverAdapter.toJson(writer, value.cover)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value.duration)
        writer.endObject()
    }
}
