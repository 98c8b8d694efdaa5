/*
 * Converts DownloadItem objects to and from JSON objects with Moshi's streaming reader and writer.
 * The constructor asks the supplied Moshi for one delegate adapter per value type (String, Int,
 * Long and a list of SubtitleItem), and both directions pass every field through these shared
 * delegates. fromJson collects each recognised key into a local and builds the DownloadItem only
 * after the object closes, while toJson writes the sixteen keys in a fixed order. The key table in
 * options and the branch numbers in fromJson must stay in the same order.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class DownloadItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DownloadItem>() {
    /**
     * Positions in this table are the numbers matched in fromJson's when; the JSON key extCaptions
     * at index 8 feeds the extSubtitle property, so the JSON name differs from the Kotlin name
     * there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resourceId", "name", "url", "linkType", "size",
            "uploadBy", "postId", "epse", "extCaptions", "se", "ep", "status", "sourceUrl",
            "resolution", "requireMemberType", "memberIcon")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "resourceId")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "linkType")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "size")

    /**
     * Built as a runtime parameterized List<SubtitleItem> type so that Moshi can look up the
     * element adapter for SubtitleItem.
     */
    private val nullableListOfSubtitleItemAdapter: JsonAdapter<List<SubtitleItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SubtitleItem::class.java),
            emptySet(), "extSubtitle")

    /**
     * Capacity 34 is the exact length of the result: 21 characters of prefix, 12 for DownloadItem
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("DownloadItem").append(')')
    }

    /**
     * Every property starts as null, so a key missing from the input leaves that property null,
     * and a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): DownloadItem {
        var resourceId: String? = null
        var name: String? = null
        var url: String? = null
        var linkType: Int? = null
        var size: Long? = null
        var uploadBy: String? = null
        var postId: String? = null
        var epse: Int? = null
        var extSubtitle: List<SubtitleItem>? = null
        var se: Int? = null
        var ep: Int? = null
        var status: Int? = null
        var sourceUrl: String? = null
        var resolution: Int? = null
        var requireMemberType: Int? = null
        var memberIcon: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> resourceId = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> url = nullableStringAdapter.fromJson(reader)
                3 -> linkType = nullableIntAdapter.fromJson(reader)
                4 -> size = nullableLongAdapter.fromJson(reader)
                5 -> uploadBy = nullableStringAdapter.fromJson(reader)
                6 -> postId = nullableStringAdapter.fromJson(reader)
                7 -> epse = nullableIntAdapter.fromJson(reader)
                8 -> extSubtitle = nullableListOfSubtitleItemAdapter.fromJson(reader)
                9 -> se = nullableIntAdapter.fromJson(reader)
                10 -> ep = nullableIntAdapter.fromJson(reader)
                11 -> status = nullableIntAdapter.fromJson(reader)
                12 -> sourceUrl = nullableStringAdapter.fromJson(reader)
                13 -> resolution = nullableIntAdapter.fromJson(reader)
                14 -> requireMemberType = nullableIntAdapter.fromJson(reader)
                15 -> memberIcon = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so the name and
                    // then its whole value, even a nested object, are skipped, and unknown keys
                    // are ignored instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DownloadItem(
                resourceId = resourceId,
                name = name,
                url = url,
                linkType = linkType,
                size = size,
                uploadBy = uploadBy,
                postId = postId,
                epse = epse,
                extSubtitle = extSubtitle,
                se = se,
                ep = ep,
                status = status,
                sourceUrl = sourceUrl,
                resolution = resolution,
                requireMemberType = requireMemberType,
                memberIcon = memberIcon
        )
    }

    /**
     * Writes all sixteen keys in options order through the same delegates fromJson uses; keys
     * skipped on read are not reproduced.
     */
    override fun toJson(writer: JsonWriter, value: DownloadItem?) {
        // A null item is rejected here, and callers who need JSON null must use the nullSafe
        // wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resourceId")
        nullableStringAdapter.toJson(writer, value.resourceId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("linkType")
        nullableIntAdapter.toJson(writer, value.linkType)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value.size)
        writer.name("uploadBy")
        nullableStringAdapter.toJson(writer, value.uploadBy)
        writer.name("postId")
        nullableStringAdapter.toJson(writer, value.postId)
        writer.name("epse")
        nullableIntAdapter.toJson(writer, value.epse)
        // Written under extCaptions, the same key fromJson reads into extSubtitle, so a round trip
        // keeps the value.
        writer.name("extCaptions")
        nullableListOfSubtitleItemAdapter.toJson(writer, value.extSubtitle)
        writer.name("se")
        nullableIntAdapter.toJson(writer, value.se)
        writer.name("ep")
        nullableIntAdapter.toJson(writer, value.ep)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value.status)
        writer.name("sourceUrl")
        nullableStringAdapter.toJson(writer, value.sourceUrl)
        writer.name("resolution")
        nullableIntAdapter.toJson(writer, value.resolution)
        writer.name("requireMemberType")
        nullableIntAdapter.toJson(writer, value.requireMemberType)
        writer.name("memberIcon")
        nullableStringAdapter.toJson(writer, value.memberIcon)
        writer.endObject()
    }
}
