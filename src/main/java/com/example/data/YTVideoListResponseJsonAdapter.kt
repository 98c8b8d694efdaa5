/*
 * Converts YTVideoListResponse to and from a JSON object whose only known key is items, parsed
 * through a List<YTVideoItem> adapter; fromJson skips every other key. An explicit null for items
 * throws. A missing items key leaves the mask untouched, so the cached reflective constructor
 * supplies the empty default. toJson always writes the items key with the current list.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class YTVideoListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTVideoListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val listOfYTVideoItemAdapter: JsonAdapter<List<YTVideoItem>> =
      moshi.adapter<List<YTVideoItem>>(Types.newParameterizedType(List::class.java,
      YTVideoItem::class.java), emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<YTVideoListResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(YTVideoListResponse)"

  override fun fromJson(reader: JsonReader): YTVideoListResponse {
    var items: List<YTVideoItem>? = null
    // Bit 0 is cleared only when items is read; an explicit null throws before the bit is cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // items is declared non-null; reject an explicit JSON null.
          items = listOfYTVideoItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("items", "items", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: for {} mask0 stays at -1, so the reflective path passes null for items and the
    // constructor uses the declared emptyList default.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are present.
      val result = YTVideoListResponse(
          items = items as List<YTVideoItem>
        )
      return result
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          YTVideoListResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      val result = localConstructor.newInstance(
          items,
          mask0,
          null)
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value: YTVideoListResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfYTVideoItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }
}
