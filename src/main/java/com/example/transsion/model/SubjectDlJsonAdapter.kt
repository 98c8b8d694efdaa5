/*
 * Converts SubjectDl to and from a JSON object with Moshi. fromJson reads keys in any order,
 * giving each matched key to the adapter for its type and skipping keys it does not know. toJson
 * writes all six properties in a fixed order. The three delegate adapters are looked up once from
 * the Moshi instance given to the constructor, and both directions reuse them.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SubjectDlJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubjectDl>() {
  /**
   * The order here sets the index that selectName returns in fromJson: 0 is resourceId and 5 is
   * extSubtitle. Reordering these names means renumbering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("resourceId", "url", "sourceUrl",
      "postId", "size", "extSubtitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "resourceId")

  /**
   * javaObjectType asks for the boxed Long, so a JSON null can become a null size.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "size")

  private val nullableListOfSubtitleItemAdapter: JsonAdapter<List<SubtitleItem>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, SubtitleItem::class.java), emptySet(),
      "extSubtitle")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("SubjectDl").append(')') }

  override fun fromJson(reader: JsonReader): SubjectDl {
    // Each local starts as null, so a key missing from the input leaves that property null. A
    // repeated key keeps its last value.
    var resourceId: String? = null
    var url: String? = null
    var sourceUrl: String? = null
    var postId: String? = null
    var size: Long? = null
    var extSubtitle: List<SubtitleItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> resourceId = nullableStringAdapter.fromJson(reader)
        1 -> url = nullableStringAdapter.fromJson(reader)
        2 -> sourceUrl = nullableStringAdapter.fromJson(reader)
        3 -> postId = nullableStringAdapter.fromJson(reader)
        4 -> size = nullableLongAdapter.fromJson(reader)
        5 -> extSubtitle = nullableListOfSubtitleItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SubjectDl(
        resourceId = resourceId,
        url = url,
        sourceUrl = sourceUrl,
        postId = postId,
        size = size,
        extSubtitle = extSubtitle,
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubjectDl?) {
    // Only the whole object must be non-null. Whether a null property is written as a JSON null
    // depends on the writer's serializeNulls setting.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resourceId")
    nullableStringAdapter.toJson(writer, value_.resourceId)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("sourceUrl")
    nullableStringAdapter.toJson(writer, value_.sourceUrl)
    writer.name("postId")
    nullableStringAdapter.toJson(writer, value_.postId)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value_.size)
    writer.name("extSubtitle")
    nullableListOfSubtitleItemAdapter.toJson(writer, value_.extSubtitle)
    writer.endObject()
  }
}
