/*
 * Converts Episode to and from a JSON object using four delegates obtained from the given Moshi:
 * Int, String, Cover and a list of ResourceDetectors. The two string fields share one delegate,
 * and the nested Cover and list values are read and written entirely by their delegates. fromJson
 * fills nullable locals for each recognised key and builds the Episode after endObject, and toJson
 * writes the five keys in options order.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class EpisodeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Episode>() {
    /**
     * This order fixes the when indices in fromJson: ep is 0 and resourceDetectors is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ep", "title", "cover", "duration",
            "resourceDetectors")

    /**
     * javaObjectType gives the boxed Integer type, so an ep of null can be represented.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "ep")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val nullableCoverAdapter: JsonAdapter<Cover?> = moshi.adapter(Cover::class.java,
            emptySet(), "cover")

    /**
     * The runtime parameterized type holds no nullability; the nullable element type is declared
     * only on the Kotlin side, matching the Episode property.
     */
    private val nullableListOfResourceDetectorsAdapter: JsonAdapter<List<ResourceDetectors?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ResourceDetectors::class.java), emptySet(), "resourceDetectors")

    /**
     * 29 is 21 prefix characters, 7 for Episode and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Episode").append(')')
    }

    override fun fromJson(reader: JsonReader): Episode {
        var ep: Int? = null
        var title: String? = null
        var cover: Cover? = null
        var duration: String? = null
        var resourceDetectors: List<ResourceDetectors?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each key is dispatched by its index; a repeated key overwrites the earlier value,
            // and a missing key leaves its field null.
            when (reader.selectName(options)) {
                0 -> ep = nullableIntAdapter.fromJson(reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> cover = nullableCoverAdapter.fromJson(reader)
                3 -> duration = nullableStringAdapter.fromJson(reader)
                4 -> resourceDetectors = nullableListOfResourceDetectorsAdapter.fromJson(reader)
                -1 -> {
                    // -1 means the name is unknown, so both the name and its value, even a nested
                    // object, are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Episode(
                ep = ep,
                title = title,
                cover = cover,
                duration = duration,
                resourceDetectors = resourceDetectors
        )
    }

    override fun toJson(writer: JsonWriter, value: Episode?) {
        // Null values are rejected; wrap the adapter with nullSafe to write JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ep")
        nullableIntAdapter.toJson(writer, value.ep)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("cover")
        nullableCoverAdapter.toJson(writer, value.cover)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value.duration)
        writer.name("resourceDetectors")
        nullableListOfResourceDetectorsAdapter.toJson(writer, value.resourceDetectors)
        writer.endObject()
    }
}
