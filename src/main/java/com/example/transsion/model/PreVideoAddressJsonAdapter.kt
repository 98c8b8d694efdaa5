/*
 * Reads and writes PreVideoAddress as a JSON object whose two string fields are both optional.
 * fromJson starts both fields at null and fills whichever names appear through one nullable String
 * adapter. It skips unknown names, so an empty object yields both fields null. toJson writes both
 * fields in fixed order and throws when the PreVideoAddress itself is null.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PreVideoAddressJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PreVideoAddress>() {
    /**
     * Index 0 maps to definition, 1 maps to url, and -1 maps to any unlisted name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("definition", "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "definition")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("PreVideoAddress").append(')') }

    override fun fromJson(reader: JsonReader): PreVideoAddress {
        var definition: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // There are no null checks here, so a JSON null or a missing key leaves the field
                // null, and a repeated key keeps its last value.
                0 -> definition = this.nullableStringAdapter.fromJson(reader)
                1 -> url = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PreVideoAddress(
            definition = definition,
            url = url
        )
    }

    override fun toJson(writer: JsonWriter, value_: PreVideoAddress?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("definition")
        this.nullableStringAdapter.toJson(writer, value_.definition)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
