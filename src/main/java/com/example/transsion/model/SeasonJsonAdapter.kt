/*
 * Converts Season values to and from JSON objects with the keys "se" and "episodes". The integer
 * and the episode list are handled by adapters taken from the Moshi instance at construction.
 * Reading fills two nullable locals from whichever keys are present and builds the Season after
 * the object ends. Missing keys stay null and unknown keys are discarded.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class SeasonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Season>() {
    /**
     * The order here fixes the indexes that selectName returns: 0 for "se" and 1 for "episodes".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("se", "episodes")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "se")

    private val nullableListOfEpisodeAdapter: JsonAdapter<List<Episode>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java), emptySet(),
        "episodes")

    /**
     * The capacity is the exact length of the result: 21 characters of prefix, 6 for the name and
     * 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Season").append(')') }

    public override fun fromJson(reader: JsonReader): Season {
        var se: Int? = null
        var episodes: List<Episode>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one.
                0 -> se = nullableIntAdapter.fromJson(reader)
                1 -> episodes = nullableListOfEpisodeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Season(
            se = se,
            episodes = episodes
        )
    }

    /**
     * Both names are always written in this order, and null fields are passed to the field
     * adapters like any other value.
     */
    public override fun toJson(writer: JsonWriter, value: Season?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("se")
        nullableIntAdapter.toJson(writer, value.se)
        writer.name("episodes")
        nullableListOfEpisodeAdapter.toJson(writer, value.episodes)
        writer.endObject()
    }
}
