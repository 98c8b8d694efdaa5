/*
 * Converts Trailer to and from a JSON object with Moshi's streaming reader and writer. Reading
 * matches each key against a fixed name table and skips unknown ones. Writing emits the five
 * properties in a fixed order. The nested videoAddress and cover objects go to adapters for
 * PreVideoAddress and Cover, so their inner layout is handled there. The key order in options must
 * line up with the when branches in fromJson.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class TrailerJsonAdapter(moshi: Moshi) : JsonAdapter<Trailer>() {
    /**
     * Positions map to branches: "cover" is index 2, so a selectName result of 2 fills cover.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subjectType", "videoAddress", "cover", "subjectId", "musicName")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "subjectType")
    /**
     * Looked up once at construction. The Moshi instance must be able to build adapters for
     * PreVideoAddress and Cover, or the lookup fails and no adapter is created.
     */
    private val nullablePreVideoAddressAdapter: JsonAdapter<PreVideoAddress?> = moshi.adapter(PreVideoAddress::class.java, emptySet(), "videoAddress")
    private val nullableCoverAdapter: JsonAdapter<Cover?> = moshi.adapter(Cover::class.java, emptySet(), "cover")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subjectId")

    override fun toString(): String {
        // 29 is the exact length of "GeneratedJsonAdapter(Trailer)".
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("Trailer").append(")")
        }
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Trailer {
        var subjectType: Int? = null
        var videoAddress: PreVideoAddress? = null
        var cover: Cover? = null
        var subjectId: String? = null
        var musicName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> subjectType = nullableIntAdapter.fromJson(reader)
                1 -> videoAddress = nullablePreVideoAddressAdapter.fromJson(reader)
                2 -> cover = nullableCoverAdapter.fromJson(reader)
                3 -> subjectId = nullableStringAdapter.fromJson(reader)
                4 -> musicName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // The unmatched name is not consumed by selectName, so it is skipped here
                    // along with its value, even a nested object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Trailer(
            subjectType = subjectType,
            videoAddress = videoAddress,
            cover = cover,
            subjectId = subjectId,
            musicName = musicName
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Trailer?) {
        // A null top-level Trailer is refused. Wrap with nullSafe to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("subjectType")
        nullableIntAdapter.toJson(writer, value_.subjectType)

        writer.name("videoAddress")
        nullablePreVideoAddressAdapter.toJson(writer, value_.videoAddress)

        writer.name("cover")
        nullableCoverAdapter.toJson(writer, value_.cover)

        writer.name("subjectId")
        nullableStringAdapter.toJson(writer, value_.subjectId)

        writer.name("musicName")
        nullableStringAdapter.toJson(writer, value_.musicName)

        writer.endObject()
    }
}
