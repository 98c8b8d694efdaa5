/*
 * Converts YTId to and from a JSON object with the keys "kind", "videoId" and "channelId", all
 * nullable strings read through one shared string adapter. fromJson clears one mask bit for each
 * key it finds. When all three keys appeared it builds the object directly; otherwise it uses a
 * cached constructor that receives the mask, so absent keys take their defaults. toJson writes the
 * three names in that fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTIdJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTId>() {
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "videoId", "channelId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "kind")

  @Volatile
  private var constructorRef: Constructor<YTId>? = null

  override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("YTId")
      .append(')') }

  override fun fromJson(reader: JsonReader): YTId {
    var kind: String? = null
    var videoId: String? = null
    var channelId: String? = null
    // Bits 0, 1 and 2 track kind, videoId and channelId. For example, an object with only videoId
    // ends at 0xfffffffd, while all three keys give 0xfffffff8.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other name. A repeated key
      // overwrites the earlier value, and clearing its bit again changes nothing.
      when (reader.selectName(this.options)) {
        0 -> {
          kind = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          videoId = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          channelId = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return YTId(
        kind = kind,
        videoId = videoId,
        channelId = channelId,
      )
    } else {
      val localConstructor: Constructor<YTId> = this.constructorRef ?:
          YTId::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::
          class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          kind,
          videoId,
          channelId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: YTId?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("kind")
    this.nullableStringAdapter.toJson(writer, value.kind)
    writer.name("videoId")
    this.nullableStringAdapter.toJson(writer, value.videoId)
    writer.name("channelId")
    this.nullableStringAdapter.toJson(writer, value.channelId)
    writer.endObject()
  }
}
