/*
 * Converts SubtitleItem to and from a JSON object with Moshi's streaming reader and writer.
 * Reading walks the object's keys once and matches each one against a fixed name table. Each value
 * goes to a per-type adapter that is fetched from the Moshi instance when the adapter is built.
 * Writing emits the eleven properties under their keys in a fixed order. The order of names in
 * options must match the when branches in fromJson.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class SubtitleItemJsonAdapter(moshi: Moshi) : JsonAdapter<SubtitleItem>() {
    /**
     * Each name's position here is the index selectName returns, so "size" gives 5. Reordering
     * this list without changing the when branches would send values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "lan", "lanName", "name", "url", "size", "delay", "season", "episode", "downloads", "type")

    /**
     * One String adapter is shared by id, lan, lanName, name and url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * javaObjectType asks for boxed java.lang.Long so the adapter can carry null, where
     * Long::class.java would be primitive long. It is shared by size and delay.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")
    /**
     * Boxed Integer for the same reason, shared by season, episode, downloads and type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "season")

    override fun toString(): String {
        // The capacity of 34 is the exact length of the result: 21 characters for the prefix, 12
        // for the class name and 1 for the closing parenthesis.
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("SubtitleItem").append(")")
        }
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SubtitleItem {
        // Every local starts as null, so a key absent from the input gives a null property rather
        // than an error.
        var id: String? = null
        var lan: String? = null
        var lanName: String? = null
        var name: String? = null
        var url: String? = null
        var size: Long? = null
        var delay: Long? = null
        var season: Int? = null
        var episode: Int? = null
        var downloads: Int? = null
        var type: Int? = null


        // beginObject fails if the next token is not an object, so an array or a primitive at this
        // position is rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            // A match consumes the key and returns its index. A repeated key overwrites the
            // earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> lan = nullableStringAdapter.fromJson(reader)
                2 -> lanName = nullableStringAdapter.fromJson(reader)
                3 -> name = nullableStringAdapter.fromJson(reader)
                4 -> url = nullableStringAdapter.fromJson(reader)
                5 -> size = nullableLongAdapter.fromJson(reader)
                6 -> delay = nullableLongAdapter.fromJson(reader)
                7 -> season = nullableIntAdapter.fromJson(reader)
                8 -> episode = nullableIntAdapter.fromJson(reader)
                9 -> downloads = nullableIntAdapter.fromJson(reader)
                10 -> type = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // On no match, selectName returns -1 without consuming the name. Both the name
                    // and its whole value, however nested, must be skipped before the loop can
                    // read the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is left just past this object for the caller.
        reader.endObject()
        return SubtitleItem(
            id = id, lan = lan, lanName = lanName, name = name,
            url = url, size = size, delay = delay, season = season,
            episode = episode, downloads = downloads, type = type
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: SubtitleItem?) {
        // A null top-level value is refused rather than written. Callers who need nullable output
        // wrap this adapter as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call must be followed by exactly one value write, and the nullable adapters
        // supply one even when a property is null.
        writer.beginObject()

        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)

        writer.name("lan")
        nullableStringAdapter.toJson(writer, value_.lan)

        writer.name("lanName")
        nullableStringAdapter.toJson(writer, value_.lanName)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)

        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)

        writer.name("delay")
        nullableLongAdapter.toJson(writer, value_.delay)

        writer.name("season")
        nullableIntAdapter.toJson(writer, value_.season)

        writer.name("episode")
        nullableIntAdapter.toJson(writer, value_.episode)

        writer.name("downloads")
        nullableIntAdapter.toJson(writer, value_.downloads)

        writer.name("type")
        nullableIntAdapter.toJson(writer, value_.type)

        writer.endObject()
    }
}
