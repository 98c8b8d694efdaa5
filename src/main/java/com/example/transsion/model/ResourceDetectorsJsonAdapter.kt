/*
 * Converts ResourceDetectors objects to and from JSON objects with Moshi, covering fourteen named
 * fields. The constructor asks the Moshi instance for one adapter per field type, and fields of
 * the same type share that adapter. fromJson walks the object once, matches each name against a
 * fixed options table, and fills local variables that become the constructor arguments. toJson
 * writes every field back in the same order as that table.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ResourceDetectorsJsonAdapter(moshi: Moshi) : JsonAdapter<ResourceDetectors>() {

  /**
   * The position of each name here is the index that selectName returns, so branch 0 in fromJson
   * handles "type" and branch 13 handles "resolution". Adding or reordering a name means
   * renumbering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "type",
      "totalEpisode",
      "totalSize",
      "uploadTime",
      "uploadBy",
      "resourceLink",
      "downloadUrl",
      "source",
      "resourceId",
      "firstSize",
      "postId",
      "extSubtitle",
      "resolutionList",
      "resolution")

  /**
   * One boxed Int adapter serves type, totalEpisode and resolution. The trailing string only names
   * a property for Moshi and does not limit which fields use the adapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "totalSize")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uploadTime")

  /**
   * Types.newParameterizedType builds the List<SubtitleItem> type, so Moshi returns a list adapter
   * that decodes each element with the SubtitleItem adapter.
   */
  private val nullableListOfSubtitleItemAdapter:
      JsonAdapter<List<SubtitleItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SubtitleItem::class.java), emptySet(), "extSubtitle")

  private val nullableListOfDownloadItemAdapter:
      JsonAdapter<List<DownloadItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      DownloadItem::class.java), emptySet(), "resolutionList")

  /**
   * The capacity 39 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 17 for "ResourceDetectors" and one for the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ResourceDetectors").append(')') }

  /**
   * Every field starts null, so a key missing from the JSON leaves that property null. A key that
   * appears twice keeps its last value, because each match overwrites the local.
   */
  override fun fromJson(reader: JsonReader): ResourceDetectors {
    var type: Int? = null
    var totalEpisode: Int? = null
    var totalSize: Long? = null
    var uploadTime: String? = null
    var uploadBy: String? = null
    var resourceLink: String? = null
    var downloadUrl: String? = null
    var source: String? = null
    var resourceId: String? = null
    var firstSize: Long? = null
    var postId: String? = null
    var extSubtitle: List<SubtitleItem>? = null
    var resolutionList: List<DownloadItem>? = null
    var resolution: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableIntAdapter.fromJson(reader)
        1 -> totalEpisode = nullableIntAdapter.fromJson(reader)
        2 -> totalSize = nullableLongAdapter.fromJson(reader)
        3 -> uploadTime = nullableStringAdapter.fromJson(reader)
        4 -> uploadBy = nullableStringAdapter.fromJson(reader)
        5 -> resourceLink = nullableStringAdapter.fromJson(reader)
        6 -> downloadUrl = nullableStringAdapter.fromJson(reader)
        7 -> source = nullableStringAdapter.fromJson(reader)
        8 -> resourceId = nullableStringAdapter.fromJson(reader)
        9 -> firstSize = nullableLongAdapter.fromJson(reader)
        10 -> postId = nullableStringAdapter.fromJson(reader)
        11 -> extSubtitle = nullableListOfSubtitleItemAdapter.fromJson(reader)
        12 -> resolutionList = nullableListOfDownloadItemAdapter.fromJson(reader)
        13 -> resolution = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue must follow skipName so the reader moves past the unknown member's value,
          // including a whole nested object or array, before the next hasNext check.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ResourceDetectors(
        type = type,
        totalEpisode = totalEpisode,
        totalSize = totalSize,
        uploadTime = uploadTime,
        uploadBy = uploadBy,
        resourceLink = resourceLink,
        downloadUrl = downloadUrl,
        source = source,
        resourceId = resourceId,
        firstSize = firstSize,
        postId = postId,
        extSubtitle = extSubtitle,
        resolutionList = resolutionList,
        resolution = resolution
    )
  }

  /**
   * Names are written in options order, each followed by its value through the shared adapters. A
   * null property still goes through its nullable adapter, and whether its name appears in the
   * output then depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ResourceDetectors?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("totalEpisode")
    nullableIntAdapter.toJson(writer, value_.totalEpisode)
    writer.name("totalSize")
    nullableLongAdapter.toJson(writer, value_.totalSize)
    writer.name("uploadTime")
    nullableStringAdapter.toJson(writer, value_.uploadTime)
    writer.name("uploadBy")
    nullableStringAdapter.toJson(writer, value_.uploadBy)
    writer.name("resourceLink")
    nullableStringAdapter.toJson(writer, value_.resourceLink)
    writer.name("downloadUrl")
    nullableStringAdapter.toJson(writer, value_.downloadUrl)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("resourceId")
    nullableStringAdapter.toJson(writer, value_.resourceId)
    writer.name("firstSize")
    nullableLongAdapter.toJson(writer, value_.firstSize)
    writer.name("postId")
    nullableStringAdapter.toJson(writer, value_.postId)
    writer.name("extSubtitle")
    nullableListOfSubtitleItemAdapter.toJson(writer, value_.extSubtitle)
    writer.name("resolutionList")
    nullableListOfDownloadItemAdapter.toJson(writer, value_.resolutionList)
    writer.name("resolution")
    nullableIntAdapter.toJson(writer, value_.resolution)
    writer.endObject()
  }
}
