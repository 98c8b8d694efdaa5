/*
 * Reads and writes YTSearchResponse as a JSON object holding an "items" array, parsed element by
 * element through a list adapter built from List and YTSearchItem. fromJson treats an absent key
 * and a null value differently. A missing "items" leaves the mask at -1, so the cached reflective
 * constructor applies the empty-list default, while "items": null throws. toJson writes the list
 * under the same name.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTSearchResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTSearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val listOfYTSearchItemAdapter: JsonAdapter<List<YTSearchItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, YTSearchItem::class.java),
      emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<YTSearchResponse>? = null

  override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(").append("YTSearchResponse").append(')') }

  override fun fromJson(reader: JsonReader): YTSearchResponse {
    var items: List<YTSearchItem>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // The null check guarantees that items is non-null once bit 0 is cleared, which is what
          // lets the cast below succeed.
          items = this.listOfYTSearchItemAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("items", "items", reader)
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
    if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return YTSearchResponse(
        items = items as List<YTSearchItem>,
      )
    } else {
      val localConstructor: Constructor<YTSearchResponse> = this.constructorRef ?:
          YTSearchResponse::class.java.getDeclaredConstructor(List::class.java, Int::
          class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          items,
          mask0,
          null
      )
    }
  }

  /**
   * A null response throws instead of being written as JSON null, matching fromJson, which never
   * returns null.
   */
  override fun toJson(writer: JsonWriter, value: YTSearchResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    this.listOfYTSearchItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }
}
