/*
 * Maps YTSearchItem to and from JSON with a required "id" object and an optional "snippet" object,
 * each handled by the adapter Moshi supplies for that type. fromJson rejects an explicit null id
 * at once and a missing id after the object ends, so both construction paths need an id. Only
 * snippet has a mask bit, since id has no default to fall back on.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTSearchItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTSearchItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "snippet")

  private val yTIdAdapter: JsonAdapter<YTId> = moshi.adapter(YTId::class.java, emptySet(), "id")

  private val nullableYTSnippetAdapter: JsonAdapter<YTSnippet?> =
      moshi.adapter(YTSnippet::class.java, emptySet(), "snippet")

  @Volatile
  private var constructorRef: Constructor<YTSearchItem>? = null

  override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("YTSearchItem").append(')') }

  override fun fromJson(reader: JsonReader): YTSearchItem {
    var id: YTId? = null
    var snippet: YTSnippet? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          id = this.yTIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          snippet = this.nullableYTSnippetAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 1 (snippet) is tracked, so 0xfffffffd means snippet was read. If snippet was
    // absent, the mask stays -1 and the reflective constructor applies snippet's default, with id
    // passed as read.
    if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return YTSearchItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        snippet = snippet,
      )
    } else {
      // The lookup names YTId, YTSnippet, the int mask and the marker, matching the two properties
      // in order.
      val localConstructor: Constructor<YTSearchItem> = this.constructorRef ?:
          YTSearchItem::class.java.getDeclaredConstructor(YTId::class.java, YTSnippet::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          snippet,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: YTSearchItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.yTIdAdapter.toJson(writer, value.id)
    writer.name("snippet")
    this.nullableYTSnippetAdapter.toJson(writer, value.snippet)
    writer.endObject()
  }
}
