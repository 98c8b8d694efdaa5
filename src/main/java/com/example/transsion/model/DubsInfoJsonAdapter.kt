/*
 * Reads and writes DubsInfo as a JSON object through two delegates from the given Moshi: one
 * shared by the three string fields and one for the boxed Boolean original. fromJson gathers keys
 * into nullable locals and builds DubsInfo only after the object ends, so absent keys become null,
 * and toJson writes the four keys in options order.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class DubsInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DubsInfo>() {
    /**
     * The branch numbers 0 to 3 in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subjectId", "lanName", "lanCode", "original")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "subjectId")

    /**
     * javaObjectType requests the boxed Boolean type, so the adapter can carry null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "original")

    /**
     * 30 is 21 prefix characters, 8 for DubsInfo and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("DubsInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): DubsInfo {
        var subjectId: String? = null
        var lanName: String? = null
        var lanCode: String? = null
        var original: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> subjectId = nullableStringAdapter.fromJson(reader)
                1 -> lanName = nullableStringAdapter.fromJson(reader)
                2 -> lanCode = nullableStringAdapter.fromJson(reader)
                3 -> original = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // An unmatched name gives -1, and skipping both the name and its value lets
                    // extra keys pass without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DubsInfo(
                subjectId = subjectId,
                lanName = lanName,
                lanCode = lanCode,
                original = original
        )
    }

    override fun toJson(writer: JsonWriter, value: DubsInfo?) {
        // Throws rather than writing null; the message points to nullSafe for nullable output.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subjectId")
        nullableStringAdapter.toJson(writer, value.subjectId)
        writer.name("lanName")
        nullableStringAdapter.toJson(writer, value.lanName)
        writer.name("lanCode")
        nullableStringAdapter.toJson(writer, value.lanCode)
        writer.name("original")
        nullableBooleanAdapter.toJson(writer, value.original)
        writer.endObject()
    }
}
