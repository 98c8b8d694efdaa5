/*
 * Reads and writes PlayUrl as a JSON object with two required string fields. fromJson matches each
 * name against a fixed option list and passes values to one shared String adapter. It skips
 * unknown names and rejects a null or missing field with a Moshi exception. toJson writes both
 * fields in fixed order and refuses a null PlayUrl.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlayUrlJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlayUrl>() {
    /**
     * selectName returns the index in this list: 0 for playUrl, 1 for urlType, and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("playUrl", "urlType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "playUrl")

    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("PlayUrl").append(')') }

    override fun fromJson(reader: JsonReader): PlayUrl {
        var playUrl: String? = null
        var urlType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    playUrl = this.stringAdapter.fromJson(reader)
                    // An explicit null fails here, naming the field, instead of waiting until
                    // construction.
                    if (playUrl == null) {
                        throw Util.unexpectedNull("playUrl", "playUrl", reader)
                    }
                }
                1 -> {
                    urlType = this.stringAdapter.fromJson(reader)
                    if (urlType == null) {
                        throw Util.unexpectedNull("urlType", "urlType", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing field is reported only after the whole object has been read, and a repeated
        // key keeps its last value.
        return PlayUrl(
            playUrl = playUrl ?: throw Util.missingProperty("playUrl", "playUrl", reader),
            urlType = urlType ?: throw Util.missingProperty("urlType", "urlType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlayUrl?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playUrl")
        this.stringAdapter.toJson(writer, value_.playUrl)
        writer.name("urlType")
        this.stringAdapter.toJson(writer, value_.urlType)
        writer.endObject()
    }
}
