/*
 * Converts YTVideoItem to and from a JSON object, using one nested adapter for each field and
 * skipping unknown keys. During fromJson, the optional fields clear bits in a mask, while the
 * required id is tracked only by whether it is still null. After the object ends, a missing id
 * throws. Otherwise the mask decides the path: the plain constructor when all optional fields were
 * read, or else a cached, reflectively found constructor that fills the unread fields from their
 * defaults. toJson writes all four fields in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class YTVideoItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTVideoItem>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "snippet", "contentDetails", "statistics")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "id")

  private val nullableYTSnippetAdapter: JsonAdapter<YTSnippet?> =
      moshi.adapter<YTSnippet?>(YTSnippet::class.java, emptySet(), "snippet")

  private val nullableYTContentDetailsAdapter: JsonAdapter<YTContentDetails?> =
      moshi.adapter<YTContentDetails?>(YTContentDetails::class.java, emptySet(), "contentDetails")

  private val nullableYTStatisticsAdapter: JsonAdapter<YTStatistics?> =
      moshi.adapter<YTStatistics?>(YTStatistics::class.java, emptySet(), "statistics")

  @Volatile
  private var constructorRef: Constructor<YTVideoItem>? = null

  override fun toString(): String = "GeneratedJsonAdapter(YTVideoItem)"

  override fun fromJson(reader: JsonReader): YTVideoItem {
    var snippet: YTSnippet? = null
    var contentDetails: YTContentDetails? = null
    var statistics: YTStatistics? = null
    // Bits 1 to 3 stand for snippet, contentDetails and statistics; id has no default, so it gets
    // no bit.
    var mask0 = -1
    reader.beginObject()
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id is declared non-null; reject an explicit JSON null.
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          snippet = nullableYTSnippetAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          contentDetails = nullableYTContentDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          statistics = nullableYTStatisticsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the three defaulted fields clear bits, so reading all of them leaves 0xfffffff1 with
    // bit 0 still set. Example: reading only id and snippet gives 0xfffffffd, which takes the
    // reflective branch.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are present.
      val result = YTVideoItem(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          snippet = snippet,
          contentDetails = contentDetails,
          statistics = statistics
        )
      return result
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          YTVideoItem::class.java.getDeclaredConstructor(String::class.java,
          YTSnippet::class.java, YTContentDetails::class.java, YTStatistics::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // Set bits tell the constructor to use the null defaults for fields that were not read; the
      // trailing null fills the marker parameter.
      val result = localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          snippet,
          contentDetails,
          statistics,
          mask0,
          null)
      return result
    }
  }

  /**
   * Nested values go through their own adapters; whether null fields appear in the output depends
   * on how the writer handles nulls.
   */
  override fun toJson(writer: JsonWriter, value: YTVideoItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("snippet")
    nullableYTSnippetAdapter.toJson(writer, value.snippet)
    writer.name("contentDetails")
    nullableYTContentDetailsAdapter.toJson(writer, value.contentDetails)
    writer.name("statistics")
    nullableYTStatisticsAdapter.toJson(writer, value.statistics)
    writer.endObject()
  }
}
